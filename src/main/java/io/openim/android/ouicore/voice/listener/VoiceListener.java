/*
 * Adds a failure callback, so one object follows both SMediaPlayer play state and load errors.
 */
package io.openim.android.ouicore.voice.listener;

import io.openim.android.ouicore.voice.player.SMediaPlayer;

/**
 * Hears the play state of a voice bound with VoiceUtil.bindListener, or why it could not play.
 */
public interface VoiceListener extends SMediaPlayer.OnPlayStateListener {
    void onError(Exception e);
}
