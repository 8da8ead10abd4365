// Stand-in for the index-bar demo library (com.lovejjfg.indexdemo): the bean one list row shows.
package com.lovejjfg.indexdemo;

public class Girl {
    private final String name;
    private final String pinyin;
    private final String nameEnglish;

    public Girl(String name, String pinyin) {
        this(name, pinyin, null);
    }

    public Girl(String name, String pinyin, String nameEnglish) {
        this.name = name;
        this.pinyin = pinyin;
        this.nameEnglish = nameEnglish;
    }

    public String getName() { return name; }

    public String getPinyin() { return pinyin; }

    public String getNameEnglish() { return nameEnglish; }
}
