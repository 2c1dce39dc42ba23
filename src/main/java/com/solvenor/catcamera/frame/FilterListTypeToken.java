/*
 * Gson type token for a list of FilterItem, built with an EffectActivity kept in a field.
 */
package com.solvenor.catcamera.frame;

import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.adapter.filters.FilterItem;

import java.util.List;

class FilterListTypeToken extends TypeToken<List<FilterItem>> {
    final EffectActivity activity;
    FilterListTypeToken(EffectActivity activity) {
        this.activity = activity;
    }
}
