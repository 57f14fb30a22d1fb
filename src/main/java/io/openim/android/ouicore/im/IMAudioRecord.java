/*
 * Connects voice recording and audio playback to string events sent through IM.getHelper().emit.
 * init must run first: it keeps the activity, points SPlayer's cache and the recorder's save path
 * at one audio directory, and registers the recorder listener that emits voiceStart, voiceCancel
 * and voiceFinish. handleVoice then drives the recorder. playMedia (SPlayer) and playRecord
 * (AudioPlayManager) are separate playback paths that emit voicePlay with the message id and a
 * status code, and stopAudio halts both.
 */
package io.openim.android.ouicore.im;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.lqr.audio.AudioPlayManager;
import com.lqr.audio.AudioRecordManager;
import com.lqr.audio.IAudioPlayListener;
import com.lqr.audio.IAudioRecordListener;

import io.openim.android.ouicore.voice.SPlayer;
import io.openim.android.ouicore.voice.listener.PlayerListener;
import io.openim.android.ouicore.voice.player.SMediaPlayer;

import java.io.File;

public class IMAudioRecord {
    private static final String TAG = "IMAudioRecord";
    /**
     * Latest decibel level, written from the recorder listener callback.
     */
    private int audioDB = 0;
    /**
     * Set by init; handleVoice and playRecord pass it on, so they need init to have run.
     */
    private Activity mActivity = null;
    private static IMAudioRecord instance;

    /**
     * Registers the recorder listener for this context; only the start, cancel and finish
     * callbacks emit events, and the rest only log.
     */
    private void audioRecordListener(Context context) {
        AudioRecordManager.getInstance(context).setAudioRecordListener(new IAudioRecordListener() {
            @Override
            public void onStartRecord() {
                Log.i(TAG, "开始录制");
                IM.getHelper().emit("voiceStart");
            }

            @Override
            public void setTimeoutTipView(int counter) {
                Log.i(TAG, "设置倒计时提示视图");
            }

            @Override
            public void setRecordingTipView() {
                Log.i(TAG, "设置正在录制提示视图");
            }

            @Override
            public void setAudioShortTipView() {
                Log.i(TAG, "设置语音长度太短提示视图");
            }

            @Override
            public void setCancelTipView() {
                Log.i(TAG, "设置取消提示视图");
                IM.getHelper().emit("voiceCancel");
            }

            @Override
            public void destroyTipView() {
                Log.i(TAG, "销毁提示视图");
            }

            @Override
            public void onFinish(Uri audioPath, int duration) {
                Log.i(TAG, "录制结束");

                // Sends the file path and the duration as two strings, so a duration of 5 arrives
                // as "5".
                IM.getHelper().emit("voiceFinish", audioPath.getPath(),
                    String.valueOf(duration));
            }

            @Override
            public void onAudioDBChanged(int db) {
                Log.i(TAG, "分贝改变:" + db);
                IMAudioRecord.this.audioDB = db;
            }

            @Override
            public void initTipView() {
                Log.i(TAG, "初始化提示视图");
            }
        });
    }

    /**
     * Lazily creates the shared instance; synchronized so two threads calling at once still get
     * the same object.
     */
    public static synchronized IMAudioRecord getInstance() {
        if (instance == null) {
            instance = new IMAudioRecord();
        }
        return instance;
    }


    /**
     * Acts as a toggle: if SPlayer is already playing, this call stops it instead of starting url.
     * A load error emits voicePlay with "-1001".
     */
    public static void playMedia(String url, String msgID) {
        SPlayer.instance().getMediaPlayer();
        if (SPlayer.instance().isPlaying()) {
            SPlayer.instance().stop();
        } else {
            SPlayer.instance().playByUrl(url, new PlayerListener() {
                @Override
                public void LoadSuccess(SMediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }

                @Override
                public void onError(Exception e) {
                    IM.getHelper().emit("voicePlay", msgID, "-1001");
                }

                @Override
                public void onCompletion(SMediaPlayer mediaPlayer) {
                    mediaPlayer.stop();
                }

                @Override
                public void Loading(SMediaPlayer mediaPlayer, int percent) {

                }
            });
        }
        // Installed on every call, including the stop branch, and it emits "0" on start, "1" on
        // stop and "2" on completion for this call's msgID.
        SPlayer.instance().getMediaPlayer().setOnPlayStateListener(new SMediaPlayer.OnPlayStateListener() {
            @Override
            public void started() {
                IM.getHelper().emit("voicePlay", msgID, "0");
            }

            @Override
            public void paused() {

            }

            @Override
            public void stopped() {
                IM.getHelper().emit("voicePlay", msgID, "1");
            }

            @Override
            public void completed() {
                IM.getHelper().emit("voicePlay", msgID, "2");
            }
        });
    }

    /**
     * Plays url in the stored activity without toggling; both stop and completion emit status "1".
     */
    public void playRecord(String url, String msgID) {
        Uri audioUri = Uri.parse(url);

        AudioPlayManager.getInstance().startPlay(mActivity, audioUri, new IAudioPlayListener() {
            @Override
            public void onStart(Uri uri) {
                IM.getHelper().emit("voicePlay", msgID, "0");
            }


            @Override
            public void onStop(Uri uri) {
                IM.getHelper().emit("voicePlay", msgID, "1");
            }

            @Override
            public void onComplete(Uri uri) {
                IM.getHelper().emit("voicePlay", msgID, "1");
            }
        });
    }

    /**
     * Stops both playback paths, since a clip may have been started through either playRecord or
     * playMedia.
     */
    public void stopAudio() {
        AudioPlayManager.getInstance().stopPlay();
        if (SPlayer.instance().isPlaying()) {
            SPlayer.instance().stop();
        }
    }

    public void init(Activity activity) {
        mActivity = activity;
        Log.d(TAG, "---IMAudioRecord--init--");
        SPlayer.init(activity);
        SPlayer.instance().setCacheDirPath(IM.getStorageDirByName("/audio/"));
        AudioRecordManager.getInstance(activity).setMaxVoiceDuration(60);
        // The directory is created before the recorder gets it as its save path; SPlayer already
        // received the same path as its cache directory.
        File f = new File(IM.getStorageDirByName("/audio/"));
        if(!f.exists()){
            f.mkdirs();
        }
        AudioRecordManager.getInstance(activity)
            .setAudioSavePath(f.getAbsolutePath());
        audioRecordListener(activity);
    }

    /**
     * Maps each type to the matching recorder call; a null type throws NullPointerException, as a
     * switch on a null enum does.
     */
    public void handleVoice(AudioRecordType type) {
        switch (type) {
            case START:
                AudioRecordManager.getInstance(mActivity).startRecord();
                break;
            case WILL_CANCEL:
                AudioRecordManager.getInstance(mActivity).willCancelRecord();
                break;
            case CONTINUE:
                AudioRecordManager.getInstance(mActivity).continueRecord();
                break;
            case STOP:
                AudioRecordManager.getInstance(mActivity).stopRecord();
                break;
            case DESTROY:
                AudioRecordManager.getInstance(mActivity).destroyRecord();
                break;
            default:
                break;
        }
    }

    /**
     * Recording steps accepted by handleVoice: start, cancel warning, resume, stop and release of
     * the recorder.
     */
    public enum AudioRecordType {
        START,
        WILL_CANCEL,
        CONTINUE,
        STOP,
        DESTROY,
    }


    public interface OnSelectResultListener {
        void result(int code, Uri path, int type);
    }
}
