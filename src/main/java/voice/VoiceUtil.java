/*
 * Plays the audio at a URL through the shared SPlayer. Playback starts as soon as loading
 * succeeds, and load errors go to voiceListener.onError. After the load begins, voiceListener is
 * also set as the play-state listener on the player that SPlayer returns.
 */
package voice;

import io.openim.android.ouicore.voice.SPlayer;
import io.openim.android.ouicore.voice.listener.PlayerListener;
import io.openim.android.ouicore.voice.listener.VoiceListener;
import io.openim.android.ouicore.voice.player.SMediaPlayer;

public abstract class VoiceUtil {
    public static void bindListener(VoiceListener voiceListener, String url) {
        SPlayer.instance().playByUrl(url, new PlayerListener() {
            @Override
            public void LoadSuccess(SMediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }

            @Override
            public void onError(Exception e) {
                voiceListener.onError(e);
            }

            @Override
            public void onCompletion(SMediaPlayer mediaPlayer) {
            }

            @Override
            public void Loading(SMediaPlayer mediaPlayer, int percent) {
            }
        });
        SPlayer.instance().getMediaPlayer().setOnPlayStateListener(voiceListener);
    }
}
