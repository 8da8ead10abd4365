/*
 * Plays a stream address full screen: the static url, set before this activity starts, is parsed
 * into the VideoView with a MediaController, focused and started in onCreate, and playback is
 * stopped in onDestroy.
 */
package com.google.shier;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/** Plays the camera stream at url (set by the web app's RtspPlayer); back closes it. */
public class AtspPlayerActivity extends Activity {
    /**
     * Read only once, in onCreate, so changing it later does not reach a player that is already
     * running.
     */
    public static String url = "";

    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atsp_player);
        mVideoView = (VideoView) findViewById(R.id.atsp_video);
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setVideoURI(Uri.parse(url));
        mVideoView.requestFocus();
        mVideoView.start();
    }

    @Override
    protected void onDestroy() {
        mVideoView.stopPlayback();
        super.onDestroy();
    }
}
