package com.draveto.auto.business.ui.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages of BusinessHomeFragment: one DailyBusinessFragment per day, yesterday first.
 */
public class DailyBusinessPagerAdapter extends FragmentPagerAdapter {

    private DailyBusinessFragment[] fragments;

    public DailyBusinessPagerAdapter(FragmentManager fm, DailyBusinessFragment[] fragments) {
        // This behavior keeps the setUserVisibleHint calls that DailyBusinessFragment reloads on.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragments = fragments;
    }

    /**
     * Replaces every page at once, then makes the pager read the count again.
     */
    public void updateFragments(DailyBusinessFragment[] fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // position must lie inside the array; a null array reports count 0, so the pager does not
        // ask.
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments[position].getTitle();
    }
}
