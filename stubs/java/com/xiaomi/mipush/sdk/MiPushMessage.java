// Stand-in for the Xiaomi push SDK: one pushed message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private final String topic;
    private final String title;
    private final String content;

    MiPushMessage(String topic, String title, String content) {
        this.topic = topic;
        this.title = title;
        this.content = content;
    }

    public String getTopic() {
        return topic;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{topic=" + topic + ", title=" + title + ", content=" + content + "}";
    }
}
