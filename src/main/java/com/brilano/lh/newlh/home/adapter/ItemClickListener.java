/*
 * A single callback through which an adapter passes the clicked view to its owner.
 */
package com.brilano.lh.newlh.home.adapter;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view);
}
