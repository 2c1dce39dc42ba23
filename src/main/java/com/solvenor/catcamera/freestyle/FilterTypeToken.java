/*
 * Subclassing TypeToken captures List<FilterItem> as a runtime Type, which FilterListFragment
 * passes to Gson.fromJson to rebuild the stored filter list.
 */
package com.solvenor.catcamera.freestyle;

import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.adapter.filters.FilterItem;

import java.util.List;

class FilterTypeToken extends TypeToken<List<FilterItem>> {

    final FilterListFragment sourceFragment;

    FilterTypeToken(FilterListFragment filterListFragment) {
        sourceFragment = filterListFragment;
    }
}
