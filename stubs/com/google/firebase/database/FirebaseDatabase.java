// Stand-in for Firebase Realtime Database (com.google.firebase.database, not served). There is no
// database server: the whole tree is the JSON file firebase_database.json in the app's assets
// (src/main/assets), read through the context of the default FirebaseApp each time a reference
// is read, so a device and Robolectric read the same file.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class FirebaseDatabase {
    static final String TREE_ASSET = "firebase_database.json";

    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    /** The database of the default FirebaseApp, which must have been initialised. */
    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** The root of the tree. */
    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    JsonElement readTree() throws IOException {
        try (Reader reader = new InputStreamReader(
                FirebaseApp.getInstance().getApplicationContext().getAssets().open(TREE_ASSET),
                StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (RuntimeException e) {
            throw new IOException("Malformed " + TREE_ASSET, e);
        }
    }
}
