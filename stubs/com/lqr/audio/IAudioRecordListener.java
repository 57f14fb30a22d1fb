// Stand-in for the audio library com.lqr.audio, which is not served: the recorder's listener, as
// IMAudioRecord implements it.
package com.lqr.audio;

import android.net.Uri;

public interface IAudioRecordListener {
    void initTipView();

    void setRecordingTipView();

    /** counter: seconds left before the recording stops by itself. */
    void setTimeoutTipView(int counter);

    void setAudioShortTipView();

    void setCancelTipView();

    void destroyTipView();

    void onStartRecord();

    /** duration in seconds. */
    void onFinish(Uri audioPath, int duration);

    void onAudioDBChanged(int db);
}
