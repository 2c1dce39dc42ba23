/*
 * Wraps one private SharedPreferences file behind a single shared instance and reads or writes
 * values by key. On read it picks the typed accessor from a class token; on write it picks it from
 * the value's runtime type. Callers get the instance, call init with a context, and only then use
 * get, put or clear; contains alone tolerates a missing init by answering false.
 */
package com.melvirex.notify;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/*
 * Save User Reference
 */

public class SharedPrefsHelper {

    /**
     * Created lazily. init must run before get, put or clear, which throw otherwise.
     */
    private static SharedPrefsHelper instance;

    private static final String PREFS_NAME = "manphotoeditor";

    private SharedPreferences prefs;

    private SharedPrefsHelper() {
    }

    public static SharedPrefsHelper getInstance() {
        if (instance == null) {
            instance = new SharedPrefsHelper();
        }
        return instance;
    }

    public void init(@NonNull Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Unset keys read as "", false or 0 depending on the type; any class other than the five
     * handled returns null.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> cl) {
        T var = null;
        if (prefs != null) {
            if (cl == String.class) {
                var = (T) prefs.getString(key, "");
            } else if (cl == Boolean.class) {
                var = (T) Boolean.valueOf(prefs.getBoolean(key, false));
            } else if (cl == Float.class) {
                var = (T) Float.valueOf(prefs.getFloat(key, 0));
            } else if (cl == Integer.class) {
                var = (T) Integer.valueOf(prefs.getInt(key, 0));
            } else if (cl == Long.class) {
                var = (T) Long.valueOf(prefs.getLong(key, 0));
            } else {
                var = null;
            }
        } else {
            throw new RuntimeException("Please int Shared Preferences first!");
        }
        return var;
    }

    /**
     * Values of any other type write nothing, though apply still runs on the empty edit.
     */
    public <T> void put(String key, T var) {
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (var instanceof String) {
                edit.putString(key, (String) var);
            } else if (var instanceof Boolean) {
                edit.putBoolean(key, (Boolean) var);
            } else if (var instanceof Float) {
                edit.putFloat(key, (Float) var);
            } else if (var instanceof Integer) {
                edit.putInt(key, (Integer) var);
            } else if (var instanceof Long) {
                edit.putLong(key, (Long) var);
            }
            // apply writes to disk in the background, while later reads through prefs already see
            // the new value.
            edit.apply();
        } else {
            throw new RuntimeException("Please int Shared Preferences first!");
        }
    }

    public void clear() {
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            // This removes every key in the file, including the last-open time, so
            // isInactiveLongEnough returns false until that time is set again.
            edit.clear();
            edit.apply();
        } else {
            throw new RuntimeException("Please int Shared Preferences first!");
        }
    }

    public boolean contains(String key) {
        return prefs != null && prefs.contains(key);
    }
}
