/*
 * Supplies the pager's pages: position 1 yields a CounterTerroristFragment and any other position
 * a TerroristFragment. The page count comes from MainActivity.NUMBER_OF_TABS, which is two.
 */
package com.obtatia;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obtatia.fragment.CounterTerroristFragment;
import com.obtatia.fragment.TerroristFragment;

public class SectionsPagerAdapter extends FragmentPagerAdapter {
    SectionsPagerAdapter(FragmentManager fragmentManager, int behavior) {
        super(fragmentManager, behavior);
    }

    @Override
    public Fragment getItem(int position) {
        // With two pages, position 0 falls through to the terrorist page.
        if (position == 1) {
            return CounterTerroristFragment.newInstance();
        }
        return TerroristFragment.newInstance();
    }

    @Override
    public int getCount() {
        return MainActivity.NUMBER_OF_TABS;
    }
}
