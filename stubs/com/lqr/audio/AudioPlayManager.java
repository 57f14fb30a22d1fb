// Stand-in for the audio library com.lqr.audio, which is not served: plays one audio Uri at a time
// over the platform MediaPlayer.
package com.lqr.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

public class AudioPlayManager {
    private static AudioPlayManager instance;
    private MediaPlayer player;
    private Uri uri;
    private IAudioPlayListener listener;

    public static synchronized AudioPlayManager getInstance() {
        if (instance == null)
            instance = new AudioPlayManager();
        return instance;
    }

    /**
     * Stops what is playing first. A source that cannot be played is told as onStop.
     */
    public void startPlay(Context context, Uri uri, IAudioPlayListener listener) {
        stopPlay();
        this.uri = uri;
        this.listener = listener;
        player = new MediaPlayer();
        player.setOnCompletionListener(mp -> {
            release();
            listener.onComplete(uri);
        });
        try {
            player.setDataSource(context, uri);
            player.prepare();
            player.start();
            listener.onStart(uri);
        } catch (Exception e) {
            release();
            listener.onStop(uri);
        }
    }

    public void stopPlay() {
        if (player == null) return;
        player.stop();
        release();
        listener.onStop(uri);
    }

    private void release() {
        player.release();
        player = null;
    }
}
