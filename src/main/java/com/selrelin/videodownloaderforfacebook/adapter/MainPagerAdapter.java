/*
 * Feeds a tab pager with exactly two pages. Position 0 gives a new FacebookFragment titled
 * main_tab_fb, and position 1 gives a new DownloadedVideosFragment titled main_tab_history. Any
 * other position falls back to the first page's fragment and title. Titles come from string
 * resources through the context held from construction.
 */
package com.selrelin.videodownloaderforfacebook.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selrelin.videodownloaderforfacebook.fragment.DownloadedVideosFragment;
import com.selrelin.videodownloaderforfacebook.fragment.FacebookFragment;
import com.rapleypinoapp.videodownloaderforfacebook.R;

/**
 * The type Main pager adapter.
 *
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Used only to look up the tab title strings, and kept for the adapter's lifetime.
     */
    private Context context;

    /**
     * Instantiates a new Main pager adapter.
     *
     * @param context the context
     * @param fm      the fm
     */
    public MainPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Fixed at two pages; getPageTitle(int) and getItem(int) handle positions 0 and 1.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return context.getString(R.string.main_tab_fb);
        } else if (position == 1) {
            return context.getString(R.string.main_tab_history);
        } else {
            return context.getString(R.string.main_tab_fb);
        }
    }

    /**
     * FragmentPagerAdapter asks for a fragment only when none exists yet for that position, so
     * each call builds a new instance.
     */
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new FacebookFragment();
        } else if (position == 1) {
            return new DownloadedVideosFragment();
        } else {
            return new FacebookFragment();
        }
    }
}
