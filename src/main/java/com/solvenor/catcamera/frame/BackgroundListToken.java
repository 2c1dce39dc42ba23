/*
 * Captures the generic type List<Background> so that Gson can parse the stored background JSON
 * into Background objects.
 */
package com.solvenor.catcamera.frame;

import com.google.gson.reflect.TypeToken;
import com.solvenor.pastephoto.models.Background;

import java.util.List;

 class BackgroundListToken extends TypeToken<List<Background>> {
    final BackgroundFragment owner;

    BackgroundListToken(BackgroundFragment owner) {
        this.owner = owner;
    }
}
