/*
 * Receives the one-time read of the frames node, caches it as JSON through AppSettings and fills
 * the owning fragment's category list and pager adapter.
 */
package com.solvenor.catcamera.frame;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.solvenor.catcamera.frame.models.FrameType;
import com.solvenor.pastephoto.f.AppSettings;

class FrameTypeListener implements ValueEventListener {
    final FrameTabsFragment owner;
    FrameTypeListener(FrameTabsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        // The whole snapshot is stored before parsing; loadFrameTypes checks this cache before it
        // reads from the database.
        AppSettings.setFrameJson(new Gson().toJson(dataSnapshot.getValue()));

        // Appends to the fragment's existing list without sorting, so tab order follows the
        // snapshot rather than position.
        for (DataSnapshot child : dataSnapshot.getChildren()) {
            this.owner.frameTypes.add(child.getValue(FrameType.class));
        }

        this.owner.adapter.setFrameTypes(this.owner.frameTypes);
    }

    /**
     * A failed or refused read is ignored, leaving the pager with no pages.
     */
    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
    }
}
