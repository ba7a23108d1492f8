/*
 * Reads and writes single keys in one app-private preferences file, which is looked up again
 * through the shared context on every call. Each public method checks the key for null before
 * touching the file, and each write makes its own editor for exactly one change.
 */
package com.ralletec.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the "ralletec" SharedPreferences file in private mode. Failures are swallowed: reads
 * return the default and writes are silently dropped. commit writes synchronously.
 */
public class PreferenceStore {

    /**
     * Fallback for getString, so a missing key, a null key or any failure all give null.
     */
    private static final String defaultValue = null;

    private SharedPreferences getPreferences() {
        // Stays null if the context lookup throws; the public methods then fail on the null inside
        // their own try and fall back to their default or drop the write.
        SharedPreferences prefs = null;
        try {
            prefs = ServiceLocator.getContext().getSharedPreferences("ralletec", Context.MODE_PRIVATE);
        } catch (Exception e) {

        }
        return prefs;
    }


    /**
     * The caller picks the fallback, and it is also returned for a null key.
     */
    public Boolean getBoolean(String key, boolean defaultValue) {
        try {
            SharedPreferences prefs = getPreferences();
            if (key != null) {
                return prefs.getBoolean(key, defaultValue);
            }
        } catch (Exception e) {

        }
        return defaultValue;

    }

    public String getString(String key) {
        try {
            SharedPreferences prefs = getPreferences();
            if (key != null) {
                return prefs.getString(key, defaultValue);
            }
        } catch (Exception e) {

        }
        return defaultValue;
    }


    public void putInt(String key, int value) {
        if (key != null) {
            try {
                SharedPreferences.Editor editor = getPreferences().edit();
                editor.putInt(key, value);
                editor.commit();
            } catch (Exception e) {

            }
        }
    }

    public void putBoolean(String key, Boolean bool) {
        if (key != null) {
            try {
                SharedPreferences.Editor editor = getPreferences().edit();
                editor.putBoolean(key, bool);
                editor.commit();
            } catch (Exception e) {

            }
        }

    }

    /**
     * A null value is skipped rather than stored, so this cannot clear a key; remove does that.
     */
    public void putString(String key, String value) {
        if (value != null && key != null) {
            try {
                SharedPreferences.Editor editor = getPreferences().edit();
                editor.putString(key, value);
                editor.commit();
            } catch (Exception e) {

            }
        }

    }


    /**
     * Same as getBoolean(key, true): an absent key, a null key and a failure all read as true.
     */
    public Boolean getBooleanOrTrue(String key) {
        try {
            SharedPreferences prefs = getPreferences();
            if (key != null) {
                return prefs.getBoolean(key, true);
            }
        } catch (Exception e) {

        }
        return true;

    }

    public void remove(String key) {
        if (key != null) {
            try {
                SharedPreferences.Editor editor = getPreferences().edit();
                editor.remove(key);
                editor.commit();
            } catch (Exception e) {

            }
        }

    }
}
