/*
 * Receives the adapter, the tapped filter, its position and the row view.
 */
package com.solvenor.catcamera.adapter.filters;

import android.view.View;

public interface FilterClickListener {
    void onItemClick(FilterAdapter adapter, FilterItem filterItem, int position, View view);
}
