// Stand-in for Firebase Realtime Database (com.google.firebase.database, not served): a path in the
// tree of the shipped JSON file. A read takes the node at the path (a missing node reads as null)
// and answers the listener later on the main thread, as the real client does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;

import java.io.IOException;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** The reference at pathString (one key or keys joined by '/') below this one. */
    public DatabaseReference child(String pathString) {
        String trimmed = pathString.replaceAll("^/+|/+$", "");
        return new DatabaseReference(database, path.isEmpty() ? trimmed : path + "/" + trimmed);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        JsonElement node;
        try {
            node = database.readTree();
        } catch (IOException e) {
            DatabaseError error = new DatabaseError();
            mainHandler.post(() -> listener.onCancelled(error));
            return;
        }
        if (!path.isEmpty()) {
            for (String key : path.split("/+")) {
                node = DataSnapshot.childOf(node, key);
            }
        }
        DataSnapshot snapshot = new DataSnapshot(node);
        mainHandler.post(() -> listener.onDataChange(snapshot));
    }
}
