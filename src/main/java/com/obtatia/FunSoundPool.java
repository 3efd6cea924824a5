/*
 * Preloads short clips into a SoundPool that plays at most three streams at once, and maps button
 * view IDs to the sample IDs that SoundPool returns, so a press plays with no decoding. The
 * constructor sets a load-complete listener that moves a progress bar, then queues every clip.
 * playSound looks up the sample and shows the bar again if the pool refuses to start it.
 */
package com.obtatia;

import android.app.Activity;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import java.io.Serializable;

public class FunSoundPool implements Serializable {
    private static final int MAX_STREAMS = 3;
    private final Activity activity;
    private final SparseIntArray buttonIdToSound = new SparseIntArray();
    private final ProgressBar loadingBar;
    private int numberSoundLoaded = 0;
    private final SoundPool soundPool;

    FunSoundPool(Activity activity) {
        this.activity = activity;
        this.soundPool = new SoundPool.Builder().setMaxStreams(MAX_STREAMS).setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()).build();
        // Each finished load raises the counter. The target is the map size, which is already six
        // because all puts run before any callback arrives, so the bar hides once the count
        // reaches six. The status argument is not checked.
        this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                numberSoundLoaded++;
                loadingBar.setProgress(numberSoundLoaded);
                int soundNumber = buttonIdToSound.size();
                if (numberSoundLoaded == soundNumber) {
                    loadingBar.setVisibility(View.INVISIBLE);
                }
                loadingBar.setMax(soundNumber);
            }
        });
        // The bar must be assigned before load() runs, because the load-complete listener reads
        // it.
        this.loadingBar = activity.findViewById(R.id.loadingBar);
        this.loadingBar.setVisibility(View.INVISIBLE);
        load();
    }

    private void load() {
        this.buttonIdToSound.put(R.id.t_1_1, load(R.raw.t_c4_planted));
        this.buttonIdToSound.put(R.id.t_2_1, load(R.raw.t_c4_initiate));
        this.buttonIdToSound.put(R.id.t_5_1, load(R.raw.t_terwin));
        this.buttonIdToSound.put(R.id.ct_1_1, load(R.raw.ct_c4_disarmstart));
        this.buttonIdToSound.put(R.id.ct_1_2, load(R.raw.ct_bombdef));
        this.buttonIdToSound.put(R.id.ct_2_1, load(R.raw.ct_win));
    }

    private int load(int resId) {
        return this.soundPool.load(this.activity, resId, 1);
    }

    public void playSound(int buttonId) {
        playSound(buttonId, 0);
    }

    public void playSound(int buttonId, int loop) {
        int soundId = this.buttonIdToSound.get(buttonId);
        // A loop of 0 plays once. Both volumes and the rate are 1.0, and the priority is 0.
        int streamId = this.soundPool.play(soundId, 1.0f, 1.0f, 0, loop, 1.0f);
        // A stream ID of 0 means the pool did not start playback, so the bar is shown again to
        // signal loading.
        if (streamId == 0) {
            this.loadingBar.setVisibility(View.VISIBLE);
        }
    }

    public boolean isPresent(int buttonId) {
        // SparseIntArray returns 0 for a missing key, and the sample IDs from SoundPool.load are
        // above 0, so this is true only for buttons mapped in load().
        return this.buttonIdToSound.get(buttonId) > 0;
    }

    void autoPause() {
        // Pauses the streams this pool is playing. The samples stay loaded.
        this.soundPool.autoPause();
    }

    void release() {
        // Frees the native pool; nothing can be played or loaded through it afterwards.
        this.soundPool.release();
    }
}
