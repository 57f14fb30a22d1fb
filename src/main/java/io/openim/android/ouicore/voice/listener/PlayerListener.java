/*
 * Callbacks SPlayer.playByUrl wires to the shared player for one playback; Loading carries the
 * buffering percent, 0 to 100.
 */
package io.openim.android.ouicore.voice.listener;

import io.openim.android.ouicore.voice.player.SMediaPlayer;

public interface PlayerListener {
    /**
     * The source is prepared; the listener decides when to start it.
     */
    void LoadSuccess(SMediaPlayer mediaPlayer);

    void onError(Exception e);

    void onCompletion(SMediaPlayer mediaPlayer);

    void Loading(SMediaPlayer mediaPlayer, int percent);
}
