/*
 * A lazily created singleton over one private SharedPreferences file. init(context) must run
 * before get, put or clear, and each of these throws a RuntimeException until it has. get chooses
 * a typed reader from the requested class, with defaults of "", false or 0. put chooses a writer
 * from the value's runtime type and commits with apply.
 */
package com.solvenor.pastephoto.f;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class PreferenceStore {
    private static final String PREFS_NAME = "catcamera";
    private SharedPreferences preferences;

    /**
     * Created on the first call, and the same instance is returned on every later call.
     */
    public static PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    private static PreferenceStore instance = null;

    private PreferenceStore() {
    }

    public void init(@NonNull Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only String, Boolean, Float, Integer and Long are supported; any other class gets null.
     */
    public <T> T get(String key, Class<T> clazz) {
        if (preferences == null) {
            throw new RuntimeException("Please int Shared Preferences first!");
        }
        if (clazz == String.class) {
            return (T) preferences.getString(key, "");
        } else if (clazz == Boolean.class) {
            return (T) Boolean.valueOf(preferences.getBoolean(key, false));
        } else if (clazz == Float.class) {
            return (T) Float.valueOf(preferences.getFloat(key, 0f));
        } else if (clazz == Integer.class) {
            return (T) Integer.valueOf(preferences.getInt(key, 0));
        } else if (clazz == Long.class) {
            return (T) Long.valueOf(preferences.getLong(key, 0));
        }
        return null;
    }

    /**
     * A value of any other type, or null, matches no branch, so apply commits an empty edit and
     * the key is left unchanged.
     */
    public <T> void put(String key, T data) {
        if (preferences == null) {
            throw new RuntimeException("Please int Shared Preferences first!");
        }
        SharedPreferences.Editor editor = preferences.edit();

        if (data instanceof String) {
            editor.putString(key, (String) data);
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after a put sees the new value.
        editor.apply();
    }

    public void clear() {
        if (preferences == null) {
            throw new RuntimeException("Please int Shared Preferences first!");
        }
        preferences.edit().clear().apply();
    }
    /**
     * Unlike the other methods, this does not check for init first.
     */
    public boolean contains(String key) {
        return preferences.contains(key);

    }
}
