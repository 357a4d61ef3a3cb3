/*
 * Supplies the three pages of the home pager, creating a fresh fragment for a position when the
 * pager asks for one.
 */
package com.zenrivo.zenrivo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenrivo.zenrivo.fragment.FragmentMine;
import com.zenrivo.zenrivo.fragment.FragmentMonitor;
import com.zenrivo.zenrivo.fragment.FragmentReport;

/**
 * The three pages of HomeActivity: 0 monitor, 1 report, 2 mine.
 */
public class ViewPagerHomeAdapter extends FragmentPagerAdapter {
    public ViewPagerHomeAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new FragmentMonitor();
        } else if (position == 1) {
            return new FragmentReport();
        }
        // Any position other than 0 or 1 gets this page; getCount keeps positions within 0 to 2.
        return new FragmentMine();
    }

    @Override
    public int getCount() {
        return 3;
    }
}
