package voice;

import io.openim.android.ouicore.voice.listener.VoiceListener;

public abstract class VoiceUtil {
    public static void bindListener(VoiceListener voiceListener, String url) {
    }
}
