/*
 * Each state call notifies the listener only after super returns. A call that throws
 * IllegalStateException therefore reports nothing. There is one listener at a time: setting
 * another replaces it, and null silences it. SPlayer relies on this to tell its listeners about
 * play state without polling.
 */
package io.openim.android.ouicore.voice.player;

import android.media.MediaPlayer;

/**
 * A MediaPlayer that tells its OnPlayStateListener when it starts, pauses, stops and completes.
 */
public class SMediaPlayer extends MediaPlayer {
    private OnPlayStateListener onPlayStateListener;

    public void setOnPlayStateListener(OnPlayStateListener onPlayStateListener) {
        this.onPlayStateListener = onPlayStateListener;
    }

    @Override
    public void start() throws IllegalStateException {
        super.start();
        if (onPlayStateListener != null) onPlayStateListener.started();
    }

    @Override
    public void pause() throws IllegalStateException {
        super.pause();
        if (onPlayStateListener != null) onPlayStateListener.paused();
    }

    @Override
    public void stop() throws IllegalStateException {
        super.stop();
        if (onPlayStateListener != null) onPlayStateListener.stopped();
    }

    /**
     * completed() is told before the given listener runs.
     */
    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        // completed() fires only through a listener set here, so a player that never gets a
        // completion listener never reports completion.
        super.setOnCompletionListener(mp -> {
            if (onPlayStateListener != null) onPlayStateListener.completed();
            listener.onCompletion(mp);
        });
    }

    public interface OnPlayStateListener {
        void started();

        void paused();

        void stopped();

        void completed();
    }
}
