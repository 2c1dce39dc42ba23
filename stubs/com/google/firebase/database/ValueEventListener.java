// Stand-in for Firebase Realtime Database (com.google.firebase.database, not served): the listener
// that a DatabaseReference answers on the main thread.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public interface ValueEventListener {
    void onDataChange(@NonNull DataSnapshot dataSnapshot);

    void onCancelled(@NonNull DatabaseError databaseError);
}
