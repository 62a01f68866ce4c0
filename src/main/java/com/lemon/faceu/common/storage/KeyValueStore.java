/*
 * Wraps one private SharedPreferences file. Each int-key method turns the key into its decimal
 * text and calls the String-key one. Reads go through getAll() and convert whatever is stored,
 * writes use apply, and flush commits.
 */
package com.lemon.faceu.common.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings by int or String key, kept in one SharedPreferences file. An int key is the same entry
 * as its decimal String ("20001"), so a value written under either form is read under the other.
 * Writes reach memory at once and the disk in the background; {@link #flush()} writes now.
 */
public class KeyValueStore {
    private final SharedPreferences prefs;

    public KeyValueStore(Context context, String name) {
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(int key, int defValue) {
        return getInt(String.valueOf(key), defValue);
    }

    public int getInt(String key, int defValue) {
        // Read from getAll() rather than prefs.getInt, so a value stored as another type is
        // converted instead of throwing ClassCastException: a Long or Float is cut to int (3.7f
        // gives 3), true gives 1, the text "42" gives 42, and "abc" gives defValue.
        Object value = prefs.getAll().get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException ignored) {
                return defValue;
            }
        }
        return defValue;
    }

    public void setInt(int key, int value) {
        setInt(String.valueOf(key), value);
    }

    public void setInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(int key, long defValue) {
        return getLong(String.valueOf(key), defValue);
    }

    public long getLong(String key, long defValue) {
        // Same conversion as getInt, but without Boolean: a stored true gives defValue, and the
        // text "9000000000" parses to 9000000000.
        Object value = prefs.getAll().get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (NumberFormatException ignored) {
                return defValue;
            }
        }
        return defValue;
    }

    public void setLong(int key, long value) {
        setLong(String.valueOf(key), value);
    }

    public void setLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public String getString(int key, String defValue) {
        return getString(String.valueOf(key), defValue);
    }

    public String getString(String key, String defValue) {
        Object value = prefs.getAll().get(key);
        // Any stored type comes back as text: an int 5 gives "5", and true gives "true".
        return value == null ? defValue : String.valueOf(value);
    }

    /** The stored text, or null when the key was never set. */
    public String getString(String key) {
        return getString(key, null);
    }

    /** Stores the text; null removes the entry. */
    public void setString(int key, String value) {
        setString(String.valueOf(key), value);
    }

    public void setString(String key, String value) {
        // With null the entry goes, so contains(key) is false afterwards and getString(key)
        // returns null.
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }

    public boolean contains(String key) {
        // Takes only a String key; an int key must be passed as String.valueOf(key) to match what
        // the int setters wrote.
        return prefs.contains(key);
    }

    /** Writes what is pending to disk now. */
    public void flush() {
        // commit blocks the caller until the file is written.
        prefs.edit().commit();
    }
}
