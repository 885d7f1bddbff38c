/*
 * Supplies MainActivity's pager with two fixed fragments and remembers each one in pages. getItem
 * builds a FragList or a FragClock only when its slot is empty. instantiateItem overwrites the
 * slot with whatever the superclass returns, which after a restore is the fragment the
 * FragmentManager kept, not a fresh one.
 */
package com.dorralix.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorralix.worksclocks.FragClock;
import com.dorralix.worksclocks.FragList;

/**
 * The two pages of MainActivity: 0 the shift list, 1 the clock. getItem returns the live page
 * (also one the FragmentManager restored), so callers may cast and use it.
 */
public class AdapterPager extends FragmentPagerAdapter {

    /**
     * The index is the page position, and the array length sets getCount to 2.
     */
    private final Fragment[] pages = new Fragment[2];

    public AdapterPager(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (pages[position] == null) {
            pages[position] = position == 0 ? new FragList() : new FragClock();
        }
        return pages[position];
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment page = (Fragment) super.instantiateItem(container, position);
        pages[position] = page;
        return page;
    }

    @Override
    public int getCount() {
        return pages.length;
    }
}
