package com.selrelin.videodownloaderforfacebook.adapter;

import android.view.View;

/**
 * The interface Item click listener.
 *
 */
public interface ItemClickListener {
    /**
     * On item click.
     *
     * @param v   the v
     * @param pos the position
     */
    void onItemClick(View v, int pos);
}
