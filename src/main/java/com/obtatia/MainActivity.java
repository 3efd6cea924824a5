/*
 * Hosts the two-tab soundboard. It owns one FunSoundPool and one MediaPlayerPool for the
 * activity's lifetime, exposes them through getters, and frees both in onDestroy. A ViewPager
 * backed by SectionsPagerAdapter shows the tabs and is kept in step with a TabLayout. A floating
 * button silences both pools.
 */
package com.obtatia;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class MainActivity extends AppCompatActivity {
    public static final int NUMBER_OF_TABS = 2;
    private FunSoundPool funSoundPool;
    private MediaPlayerPool mediaPlayerPool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        // FunSoundPool looks up the loading bar in this layout, so it must be built after
        // setContentView.
        this.funSoundPool = new FunSoundPool(this);
        this.mediaPlayerPool = new MediaPlayerPool(this);
        ViewPager viewPager = findViewById(R.id.container);
        // Only the visible page reaches the resumed state.
        viewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT));
        TabLayout tabLayout = findViewById(R.id.tabs);
        // These two listeners link tabs and pages both ways: swiping selects the matching tab, and
        // tapping a tab scrolls the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        findViewById(R.id.fab).setOnClickListener(view -> {
            // Pauses SoundPool streams, and stops any playing MediaPlayer clips and returns those
            // players to their pool.
            this.funSoundPool.autoPause();
            this.mediaPlayerPool.autoPause();
        });
        ActionBar actionBar = getSupportActionBar();
        // The toolbar was just installed as the action bar and is hidden at once. The null check
        // covers the case where no action bar is set.
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tabbed, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            // The settings item is consumed with no further action.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public FunSoundPool getFunSoundPool() {
        return this.funSoundPool;
    }

    public MediaPlayerPool getMediaPlayerPool() {
        return this.mediaPlayerPool;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Native audio resources are freed here because both pools live only as long as this
        // activity.
        this.funSoundPool.release();
        this.mediaPlayerPool.release();
    }
}
