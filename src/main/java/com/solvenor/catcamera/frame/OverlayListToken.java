/*
 * Gives Gson the generic type List<Overlay> that it needs to parse the stored overlay JSON.
 */
package com.solvenor.catcamera.frame;

import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.frame.models.Overlay;

import java.util.List;

 class OverlayListToken extends TypeToken<List<Overlay>> {
    final OverlayFragment owner;

    OverlayListToken(OverlayFragment owner) {
        this.owner = owner;
    }
}
