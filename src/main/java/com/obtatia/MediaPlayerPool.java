/*
 * Plays longer clips through a fixed pool of two reusable MediaPlayer objects, so at most two of
 * these clips sound at once. Buttons map straight to raw resource IDs. Each press opens the
 * resource, borrows an idle player and prepares it asynchronously. The prepared listener starts
 * playback, and the completion listener resets the player and moves it from playersInUse back to
 * the idle list; autoPause does the same for players it stops.
 */
package com.obtatia;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.SparseIntArray;

import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaPlayerPool {
    private static final int MAX_STREAMS = 2;
    private final Activity context;
    private final SparseIntArray buttonIdToSound = new SparseIntArray();
    private final LinkedList<MediaPlayer> mediaPlayerPool;
    private final CopyOnWriteArrayList<MediaPlayer> playersInUse;

    MediaPlayerPool(Activity context) {
        this.context = context;
        this.mediaPlayerPool = new LinkedList<>();
        this.playersInUse = new CopyOnWriteArrayList<>();
        for (int i = 0; i < MAX_STREAMS; i++) {
            this.mediaPlayerPool.add(buildPlayer());
        }
        load();
    }

    private void load() {
        // Only resource IDs are stored here; nothing is opened until a button is pressed.
        this.buttonIdToSound.put(R.id.t_1_2, R.raw.t_c4_plant_full);
        this.buttonIdToSound.put(R.id.t_2_2, R.raw.t_beep_slow);
        this.buttonIdToSound.put(R.id.t_3_1, R.raw.t_beep_medium);
        this.buttonIdToSound.put(R.id.t_3_2, R.raw.t_beep_fast);
        this.buttonIdToSound.put(R.id.t_4_1, R.raw.t_c4_explode1);
        this.buttonIdToSound.put(R.id.t_4_2, R.raw.t_c4_explode_full);
    }

    private MediaPlayer buildPlayer() {
        MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                player.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                recyclePlayer(player);
            }
        });
        return player;
    }

    /**
     * Moves the head idle player into playersInUse. It returns null when both players are busy, so
     * extra presses are dropped.
     */
    private MediaPlayer requestPlayer() {
        if (!this.mediaPlayerPool.isEmpty()) {
            MediaPlayer player = this.mediaPlayerPool.pop();
            synchronized (this.playersInUse) {
                this.playersInUse.add(player);
            }
            return player;
        }
        return null;
    }

    private void recyclePlayer(MediaPlayer player) {
        // reset puts the player back in its idle state, which setDataSource requires before the
        // next clip. Without it, reusing the player would throw IllegalStateException.
        player.reset();
        this.mediaPlayerPool.add(player);
        this.playersInUse.remove(player);
    }

    public void playSound(int buttonId) {
        int resId = this.buttonIdToSound.get(buttonId);
        // An unmapped button reads as 0 and is ignored.
        if (resId > 0) {
            AssetFileDescriptor file = this.context.getResources().openRawResourceFd(resId);
            if (file == null) {
                return;
            }
            // The descriptor is closed on every path; setDataSource keeps its own duplicate.
            try (file) {
                MediaPlayer player = requestPlayer();
                if (player == null) {
                    return;
                }
                player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getDeclaredLength());
                player.prepareAsync();
            } catch (IOException e) {
                // A raw resource that cannot be read becomes an unchecked exception naming its ID.
                throw new RuntimeException("Music not found " + resId, e);
            }
        }
    }

    void autoPause() {
        // The copy-on-write list iterates over a snapshot, so recyclePlayer can remove entries
        // during the loop. Players that are still preparing are not playing and are left alone.
        for (MediaPlayer player : this.playersInUse) {
            if (player.isPlaying()) {
                player.stop();
                recyclePlayer(player);
            }
        }
    }

    void release() {
        // Every player sits in exactly one of the two lists, so the two loops together release all
        // of them.
        for (MediaPlayer player : this.mediaPlayerPool) {
            player.release();
        }
        for (MediaPlayer player : this.playersInUse) {
            player.release();
        }
    }
}
