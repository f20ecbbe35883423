/*
 * Plays four short notification sounds through a SoundPool created when the controller is
 * constructed. The constructor builds the pool, computes a volume ratio from the music stream,
 * installs a load-complete listener, then starts loading four raw resources and keeps the sample
 * ids the pool returns. Playback is refused until the listener has counted all four loads. beeper
 * plays through an AsyncTask that is replaced only once the previous one has finished, and beeper2
 * plays on a one-off single-thread executor. Both map a SoundType to the stored sample id.
 */
package com.jalvitro.sussmileandroid.model;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.util.Log;

import com.jalvitro.sussmileandroid.R;
import com.jalvitro.sussmileandroid.constants.SoundType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SoundController {
    /**
     * Number of load-complete callbacks seen so far; it is compared with SOUND_FILE_NUMBER to
     * decide when every sample is ready.
     */
    private int soundCount = 0;
    private boolean mSoundPlay = true;
    private SoundTask mSoundTask = null;
    private SoundPool mSoundPool = null;
    private int mSoundId = 0;
    private float mSoundVolume = 0.0f;
    /**
     * Becomes true once all four loads have reported and is never reset here. Both play paths
     * return early while it is false.
     */
    private boolean mSoundFileLoadState = false;
    private final int SOUND_FILE_NUMBER = 4;
    /**
     * Sample ids returned by SoundPool.load; each stays 0 until its resource has been queued for
     * loading in soundLoadListener.
     */
    private int SOUND_READ;
    private int SOUND_REGISTERED;
    private int SOUND_COMPLETED;
    private int SOUND_ERROR;
    private Context context = null;

    //コンストラクタ
    public SoundController(Context context) {
        this.context = context;
        // サウンドプールを生成
        createSoundPool();
    }

    /**
     * 音声タイプ→音声名
     *
     * @param soundType 音声タイプ
     * @return 音声種類
     */
    private String getSoundTypeName(int soundType) {
        // Used only for the log text; an unknown type logs with an empty name.
        switch (soundType) {
            case SoundType.READ:
                return "read";
            case SoundType.REGISTERED:
                return "registered";
            case SoundType.COMPLETED:
                return "completed";
            case SoundType.ERROR:
                return "error";
            default:
                return "";
        }
    }

    /**
     * 音声(非同期)
     *
     * @param soundType 音声種類
     */
    public void beeper(int soundType) {
        // A new task starts only when none exists or the last one has FINISHED. A call made while
        // a task is still pending or running plays nothing.
        if (mSoundTask == null) {
            mSoundTask = new SoundTask(this, soundType);
            mSoundTask.execute();
        } else if (mSoundTask.getStatus() == AsyncTask.Status.FINISHED) {
            mSoundTask.cancel(true);
            mSoundTask = null;
            mSoundTask = new SoundTask(this, soundType);
            mSoundTask.execute();
        }
        Log.d("sound", getSoundTypeName(soundType) + "beep!");
        System.out.println("Throwable#getStackTrace()を利用してスタックトレース情報を取得");
        StackTraceElement[] ste = new Throwable().getStackTrace();
        for (int i = 0; i < ste.length; i++) {
            System.out.println(ste[i]);
        }
    }

    /**
     * 音声(同期)
     *
     * @param soundType 音声種類
     */
    public void beeper2(int soundType) {
        // Stays 0 when soundType matches none of the four cases.
        int soundId = 0;
        // 再生可否チェック
        if (mSoundPlay == false) {
            return;
        }
        // リソースロードチェック
        if (mSoundFileLoadState == false) {
            return;
        }
        // サウンドプールチェック
        if (mSoundPool == null) {
            return;
        }
        switch (soundType) {
            case SoundType.READ:
                soundId = SOUND_READ;
                break;
            case SoundType.REGISTERED:
                soundId = SOUND_REGISTERED;
                break;
            case SoundType.COMPLETED:
                soundId = SOUND_COMPLETED;
                break;
            case SoundType.ERROR:
                soundId = SOUND_ERROR;
                break;
        }
        // A fresh executor is made on every call. Calling shutdown right after submit still lets
        // the queued play run, and the thread then ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        int finalSoundId = soundId;
        executor.submit(() -> mSoundPool.play(finalSoundId, 1.0f, 1.0f, 0, 0, 1.0884354f));
        executor.shutdown();
    }

    /**
     * サウンドプール生成
     */
    private void createSoundPool() {
        // サウンドプール生成
        createNewSoundPool();
        // 音源の現在音量、最大音量からボリューム値を計算
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float actVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Fraction of the current music volume over its maximum; for example, 7 out of 15 gives
        // about 0.47.
        mSoundVolume = actVolume / maxVolume;
        // ロード完了を受け取るリスナー(全ての音源をロードした後に行う処理を記載)
        soundLoadListener();
    }

    /**
     * サウンドプール生成(新型)
     */
    private void createNewSoundPool() {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // Limits the pool to five sounds playing at the same time.
        mSoundPool = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .setMaxStreams(5)
                .build();
    }

    /**
     * ロード完了を受け取るリスナー
     * 全ての音源をロードした後に行う処理を記載
     */
    private void soundLoadListener() {
        // 　リスナーをセット
        if (mSoundPool != null) {
            // The listener is set before any load call so that no completion callback is missed.
            // Each load returns an id at once, and this callback fires later, once per sample.
            mSoundPool.setOnLoadCompleteListener((soundPool, sampleId, status) ->
            {
                // ログでロード出来たか確認してもよし
                Log.d("sound", "sound:" + sampleId + " is ready");
                // カウントアップして全ての音源が揃ったかを判定
                soundCount++;
                // Every callback increments the count, so the fourth report, whichever sample it
                // belongs to, enables playback.
                if (soundCount == SOUND_FILE_NUMBER) {
                    mSoundFileLoadState = true;
                    Log.d("sound", "all files are ready");
                }
            });
            // 各音声読み込み
            SOUND_READ = mSoundPool.load(context, R.raw.information, 1);
            SOUND_REGISTERED = mSoundPool.load(context, R.raw.regst_ok, 1);
            SOUND_ERROR = mSoundPool.load(context, R.raw.error, 1);
            SOUND_COMPLETED = mSoundPool.load(context, R.raw.regst_comp, 1);
        }
    }

    /**
     * サウンド用非同期処理
     */
    private static class SoundTask extends AsyncTask<Void, Void, Void> {
        private SoundController controller;
        private int soundId;

        /**
         * コンストラクタ
         */
        SoundTask(SoundController controller, int soundType) {
            this.controller = controller;
            // The sample id is copied when the task is built, so a task created before loading
            // finished keeps whatever id the field held then.
            switch (soundType) {
                case SoundType.READ:
                    soundId = controller.SOUND_READ;
                    break;
                case SoundType.REGISTERED:
                    soundId = controller.SOUND_REGISTERED;
                    break;
                case SoundType.COMPLETED:
                    soundId = controller.SOUND_COMPLETED;
                    break;
                case SoundType.ERROR:
                    soundId = controller.SOUND_ERROR;
                    break;
            }
        }

        /**
         * Repeats the three guards of beeper2 on the background thread, so a started task can
         * still play nothing if loading has not finished.
         */
        @SuppressWarnings("deprecation")
        @Override
        public Void doInBackground(Void... params) {
            // 再生可否チェック
            if (!controller.mSoundPlay) {
                return null;
            }

            // リソースロードチェック
            if (!controller.mSoundFileLoadState) {
                return null;
            }

            // サウンドプールチェック
            if (controller.mSoundPool == null) {
                return null;
            }

            try {
                // 音声再生
                controller.mSoundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0884354f);
                // 25msウェイト
                try {
                    // Keeps the task unfinished for 25 ms after playback starts, so beeper calls
                    // in that window start no new sound.
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (NullPointerException e) {
                Log.d("NP", e.toString());
            }
            return null;
        }
    }
}
