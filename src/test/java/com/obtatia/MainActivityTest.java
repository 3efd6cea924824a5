/*
 * Robolectric tests launch MainActivity from the package's launcher intent and check its two tabs,
 * its button labels and how presses route sounds: short clips go through a SoundPool and long
 * clips through a pool of two MediaPlayers. Before each test, shadow hooks record every
 * MediaPlayer created, every data source a player opens and every file descriptor handed over, and
 * they make each clip one second long. Tests click views, then idle the main looper so work posted
 * by the activity runs. They compare the recorded sources against sources built from raw resource
 * offsets. FunSoundPool's private SoundPool is reached by reflection so its shadow can be
 * inspected.
 */
package com.obtatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obtatia.fragment.CounterTerroristFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Button id, label, raw sound. */
    private static final int[][] T_BUTTONS = {
            {R.id.t_1_1, R.string.t_c4_planted, R.raw.t_c4_planted},
            {R.id.t_1_2, R.string.t_c4_planting_full, R.raw.t_c4_plant_full},
            {R.id.t_2_1, R.string.t_c4_initiate, R.raw.t_c4_initiate},
            {R.id.t_2_2, R.string.t_beep_slow, R.raw.t_beep_slow},
            {R.id.t_3_1, R.string.t_beep_medium, R.raw.t_beep_medium},
            {R.id.t_3_2, R.string.t_beep_fast, R.raw.t_beep_fast},
            {R.id.t_4_1, R.string.t_c4_explode1, R.raw.t_c4_explode1},
            {R.id.t_4_2, R.string.t_c4_explode_full, R.raw.t_c4_explode_full},
            {R.id.t_5_1, R.string.t_win, R.raw.t_terwin}};
    /**
     * Same column layout as T_BUTTONS, for the counter-terrorist page.
     */
    private static final int[][] CT_BUTTONS = {
            {R.id.ct_1_1, R.string.ct_c4_disarmstart, R.raw.ct_c4_disarmstart},
            {R.id.ct_1_2, R.string.ct_bombdef, R.raw.ct_bombdef},
            {R.id.ct_2_1, R.string.ct_win, R.raw.ct_win}};
    /**
     * Sounds expected to go through the SoundPool; together with LONG_SOUNDS they cover all twelve
     * buttons exactly once.
     */
    private static final int[][] SHORT_SOUNDS = {T_BUTTONS[0], T_BUTTONS[2], T_BUTTONS[8],
            CT_BUTTONS[0], CT_BUTTONS[1], CT_BUTTONS[2]};
    private static final int[][] LONG_SOUNDS = {T_BUTTONS[1], T_BUTTONS[3], T_BUTTONS[4],
            T_BUTTONS[5], T_BUTTONS[6], T_BUTTONS[7]};

    /**
     * Every MediaPlayer the activity creates, in creation order; reuse shows as a size that stays
     * at two.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * One entry each time a player asks for media info, so the size counts how many long clips
     * actually started.
     */
    private final List<DataSource> played = new ArrayList<>();
    /**
     * Descriptors handed to data sources, kept so a test can check they were all closed
     * afterwards.
     */
    private final List<FileDescriptor> descriptors = new ArrayList<>();
    private Intent launch;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startFromLauncher() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Names a raw sound by its offset in the resource package, which its file descriptor shares.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            descriptors.add(fd);
            return "offset " + offset;
        });
        // MediaInfo(1000, 0) gives each clip a 1000 ms duration and no preparation delay, so
        // advancing the looper one second finishes it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        // Resolving the intent through the package manager also checks that the manifest makes
        // MainActivity the launcher entry.
        launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.obtatia");
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
    }

    @Test
    public void launcherOpensMainScreen() {
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(activity.getString(R.string.tab_terrorists), tabs.getTabAt(0).getText());
        assertEquals(0, this.<ViewPager>view(R.id.container).getCurrentItem());
        assertLabels(T_BUTTONS);
        assertTrue(view(R.id.fab).isShown());
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.INVISIBLE, view(R.id.loadingBar).getVisibility());
        // Two players already exist right after setup, before any button is pressed.
        assertEquals(2, players.size());
    }

    @Test
    public void tabsAndPagerTurnTogether() {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        ViewPager pager = activity.findViewById(R.id.container);
        tabs.getTabAt(1).select();
        idle();
        assertEquals(1, pager.getCurrentItem());
        Fragment resumed = null;
        // Only the fragment on the visible page should be resumed; if several were, the last one
        // found would win.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isResumed()) {
                resumed = fragment;
            }
        }
        assertTrue(resumed instanceof CounterTerroristFragment);
        assertLabels(CT_BUTTONS);
        // Turning the pager the other way must move the tab selection back, so the link works in
        // both directions.
        pager.setCurrentItem(0);
        idle();
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    @Test
    public void shortSoundsPlayOnceThroughSoundPool() throws Exception {
        for (int[] button : SHORT_SOUNDS) {
            click(button[0]);
            List<ShadowSoundPool.Playback> playbacks = soundPool().getResourcePlaybacks(button[2]);
            assertEquals(1, playbacks.size());
            // A loop of 0 means the clip plays once.
            assertEquals(0, playbacks.get(0).loop);
        }
        // No media info was requested, so no MediaPlayer started for these buttons.
        assertTrue(played.isEmpty());
    }

    @Test
    public void longSoundsPlayThroughMediaPlayersThatReturnToThePool() throws Exception {
        for (int[] button : LONG_SOUNDS) {
            click(button[0]);
            idle();
            assertEquals(rawSource(button[2]), played.get(played.size() - 1));
            assertEquals(1, playing());
            // One second matches the 1000 ms duration, so the player completes and goes back to
            // the pool before the next button.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(0, playing());
        }
        assertEquals(LONG_SOUNDS.length, played.size());
        // An invalid descriptor shows it was closed after the player took its data source.
        for (FileDescriptor fd : descriptors) {
            assertFalse(fd.valid());
        }
        assertTrue(soundPool().getResourcePlaybacks(R.raw.t_c4_plant_full).isEmpty());
    }

    @Test
    public void poolHoldsTwoPlayersDropsAThirdRequestAndIgnoresUnmappedButtons() throws Exception {
        click(R.id.t_1_2);
        click(R.id.t_2_2);
        click(R.id.t_3_1);
        // t_1_1 is a SoundPool button and fab has no mapping, so neither call should start a
        // player.
        activity.getMediaPlayerPool().playSound(R.id.t_1_1);
        activity.getMediaPlayerPool().playSound(R.id.fab);
        assertFalse(activity.getFunSoundPool().isPresent(R.id.fab));
        idle();
        // Three long clicks with two players: the third (t_3_1) is dropped instead of queued,
        // leaving two sources.
        assertEquals(2, played.size());
        assertEquals(2, playing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once both clips have ended, the same button plays as the third source, and players stays
        // at two because freed players are reused.
        click(R.id.t_3_1);
        idle();
        assertEquals(rawSource(R.raw.t_beep_medium), played.get(2));
        assertEquals(1, playing());
        assertEquals(2, players.size());
    }

    @Test
    public void longPressLoopsAndIsConsumed() throws Exception {
        // performLongClick returning true means the listener consumed the press; a SoundPool loop
        // of -1 repeats without end.
        assertTrue(view(R.id.t_1_1).performLongClick());
        List<ShadowSoundPool.Playback> playbacks = soundPool().getResourcePlaybacks(R.raw.t_c4_planted);
        assertEquals(1, playbacks.size());
        assertEquals(-1, playbacks.get(0).loop);
        // A long clip that is long-pressed still goes through a MediaPlayer.
        assertTrue(view(R.id.t_1_2).performLongClick());
        idle();
        assertEquals(rawSource(R.raw.t_c4_plant_full), played.get(0));
        assertEquals(1, playing());
    }

    @Test
    public void loadingBarCountsLoadsAndHidesWhenAllAreLoaded() throws Exception {
        ProgressBar bar = activity.findViewById(R.id.loadingBar);
        // Set visible by hand because it is already invisible after setup.
        bar.setVisibility(View.VISIBLE);
        for (int i = 0; i < SHORT_SOUNDS.length - 1; i++) {
            soundPool().notifyResourceLoaded(SHORT_SOUNDS[i][2], true);
        }
        // Five of six loads give progress 5 with max 6, and the bar stays shown.
        assertEquals(SHORT_SOUNDS.length - 1, bar.getProgress());
        assertEquals(SHORT_SOUNDS.length, bar.getMax());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The last load is reported as failed but still hides the bar, so completion counts loads,
        // not successes.
        soundPool().notifyResourceLoaded(SHORT_SOUNDS[SHORT_SOUNDS.length - 1][2], false);
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void stopButtonStopsPlayersAndFreesThem() {
        click(R.id.t_1_2);
        click(R.id.t_2_2);
        idle();
        assertEquals(2, playing());
        // The stop button halts both players; the later click gets a player again, which shows
        // they were freed.
        click(R.id.fab);
        assertEquals(0, playing());
        click(R.id.t_3_1);
        idle();
        assertEquals(1, playing());
    }

    @Test
    public void settingsItemIsConsumed() {
        idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_settings));
        // true means the activity reported the settings item as handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0));
    }

    @Test
    public void destroyReleasesEveryPlayer() {
        click(R.id.t_1_2);
        idle();
        // Driving the full teardown must leave every player in END, the state a released player
        // reaches.
        controller.pause().stop().destroy();
        for (MediaPlayer player : players) {
            assertEquals(State.END, shadowOf(player).getState());
        }
    }

    /**
     * The return type is inferred at the call site, so a wrong view type fails with a
     * ClassCastException there.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        // performClick returns true only when a click listener is attached, so unwired buttons
        // fail here.
        assertTrue(view(id).performClick());
    }

    private static void idle() {
        // Runs tasks due at the current looper time only; delayed ones such as clip completion
        // need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertLabels(int[][] buttons) {
        for (int[] button : buttons) {
            // Column 1 is the label resource and column 0 the view id.
            assertEquals(activity.getString(button[1]), this.<Button>view(button[0]).getText().toString());
        }
    }

    private int playing() {
        int count = 0;
        for (MediaPlayer player : players) {
            // Counts players whose isPlaying is true, so completed or stopped players are left
            // out.
            count += player.isPlaying() ? 1 : 0;
        }
        return count;
    }

    private DataSource rawSource(int resId) throws IOException {
        // Builds the same "offset N" string the descriptor transform produces, e.g. a start offset
        // of 4096 gives "offset 4096", so equals matches a recorded source; try closes the
        // descriptor.
        try (AssetFileDescriptor file = activity.getResources().openRawResourceFd(resId)) {
            return DataSource.toDataSource("offset " + file.getStartOffset());
        }
    }

    private ShadowSoundPool soundPool() throws Exception {
        // soundPool is a private field of FunSoundPool, so reflection is the only way to reach its
        // shadow.
        Field field = FunSoundPool.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return shadowOf((SoundPool) field.get(activity.getFunSoundPool()));
    }
}
