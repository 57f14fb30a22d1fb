/*
 * Holds one SMediaPlayer for the whole app. init creates the holder once, and instance() returns
 * null until it has run. playByUrl reuses that player for every voice: it resets the player, which
 * drops any earlier source and state. It then points every callback at this call's listener and
 * prepares asynchronously, so LoadSuccess arrives later and the caller starts playback there.
 */
package io.openim.android.ouicore.voice;

import android.content.Context;

import io.openim.android.ouicore.voice.listener.PlayerListener;
import io.openim.android.ouicore.voice.player.SMediaPlayer;

import java.io.File;
import java.io.IOException;

/**
 * One shared player for voice messages.
 */
public class SPlayer {
    private static SPlayer instance;
    private final SMediaPlayer mediaPlayer = new SMediaPlayer();
    private String cacheDirPath;

    public static void init(Context context) {
        if (instance == null)
            instance = new SPlayer();
    }

    public static SPlayer instance() {
        return instance;
    }

    public SMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void stop() {
        mediaPlayer.stop();
    }

    public void setCacheDirPath(String cacheDirPath) {
        this.cacheDirPath = cacheDirPath;
    }

    /**
     * A url naming a file already in the cache dir plays that file; any other url (path or
     * address) plays as given. Errors, also those the player reports later, go to onError.
     */
    public void playByUrl(String url, PlayerListener listener) {
        // With cacheDirPath still null, new File(null, url) is just url, so a plain local path
        // still plays as given.
        File cached = new File(cacheDirPath, url);
        try {
            mediaPlayer.reset();
            mediaPlayer.setOnPreparedListener(mp -> listener.LoadSuccess(mediaPlayer));
            mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> listener.Loading(mediaPlayer, percent));
            mediaPlayer.setOnCompletionListener(mp -> listener.onCompletion(mediaPlayer));
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener afterwards.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                listener.onError(new IOException("play error " + what + "," + extra));
                return true;
            });
            mediaPlayer.setDataSource(cached.isFile() ? cached.getPath() : url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            listener.onError(e);
        }
    }
}
