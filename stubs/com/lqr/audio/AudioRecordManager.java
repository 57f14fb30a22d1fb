// Stand-in for the audio library com.lqr.audio, which is not served: records one voice message at a
// time over the platform MediaRecorder (AAC file in the save path) and tells its listener.
package com.lqr.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

public class AudioRecordManager {
    private static AudioRecordManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IAudioRecordListener listener;
    private int maxVoiceDuration = 60;
    private String audioSavePath;
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private boolean willCancel;

    public static synchronized AudioRecordManager getInstance(Context context) {
        if (instance == null)
            instance = new AudioRecordManager();
        return instance;
    }

    public void setAudioRecordListener(IAudioRecordListener listener) {
        this.listener = listener;
    }

    /** seconds */
    public void setMaxVoiceDuration(int maxVoiceDuration) {
        this.maxVoiceDuration = maxVoiceDuration;
    }

    public void setAudioSavePath(String audioSavePath) {
        this.audioSavePath = audioSavePath;
    }

    /**
     * Does nothing while a recording runs. Each second the level is told; in the last ten seconds
     * the seconds left too, and at the maximum duration the recording stops as by stopRecord.
     */
    public void startRecord() {
        if (recorder != null) return;
        listener.initTipView();
        file = new File(audioSavePath, SystemClock.elapsedRealtime() + ".aac");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getPath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            destroyRecord();
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        willCancel = false;
        listener.onStartRecord();
        listener.setRecordingTipView();
        handler.postDelayed(tick, 1000);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            int left = maxVoiceDuration - seconds();
            if (left <= 0) {
                stopRecord();
                return;
            }
            listener.onAudioDBChanged(recorder.getMaxAmplitude());
            if (left <= 10 && !willCancel) listener.setTimeoutTipView(left);
            handler.postDelayed(this, 1000);
        }
    };

    public void willCancelRecord() {
        if (recorder == null) return;
        willCancel = true;
        listener.setCancelTipView();
    }

    public void continueRecord() {
        if (recorder == null) return;
        willCancel = false;
        listener.setRecordingTipView();
    }

    /**
     * Ends the recording: dropped when a cancel is pending or it is shorter than a second, else
     * handed on with its duration in seconds.
     */
    public void stopRecord() {
        if (recorder == null) return;
        int duration = seconds();
        boolean keep = !willCancel && duration >= 1;
        if (!keep && !willCancel) listener.setAudioShortTipView();
        if (keep) {
            finish();
            listener.onFinish(Uri.fromFile(file), duration);
            listener.destroyTipView();
        } else {
            destroyRecord();
        }
    }

    /**
     * Ends the recording and deletes its file.
     */
    public void destroyRecord() {
        if (recorder == null) return;
        finish();
        file.delete();
        listener.destroyTipView();
    }

    private void finish() {
        handler.removeCallbacks(tick);
        try {
            recorder.stop();
        } catch (RuntimeException ignored) {
            // stopped before any data was written
        }
        recorder.release();
        recorder = null;
    }

    private int seconds() {
        return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
    }
}
