/*
 * Base class for typed preference access backed by a TrayPreferences store whose name the subclass
 * supplies. Each put and get first checks isDead. When that is set, puts are dropped and gets
 * return the caller's default, with a warning logged. A subclass must call createStore before
 * using any accessor, because the store stays null until then.
 */
package com.prilaria.pdf.scanner.prefs;

import android.content.Context;

import com.prilaria.pdf.scanner.util.Logger;

public abstract class BasePreferences {

    protected final String tag = getClass().getSimpleName();
    private boolean dead = false;
    private TrayPreferences store;
    private Context context;

    BasePreferences(Context context) {
        this.context = context;
    }

    protected boolean isDead() {
        if (dead) {
            Logger.warn(tag, "I am dead.");
        }
        return dead;
    }

    abstract String getStoreName();

    /**
     * Calls the subclass's getStoreName, so any field that method reads must already be assigned.
     * Calling this again replaces the store with a new instance.
     */
    void createStore() {
        store = new TrayPreferences(context, getStoreName());
    }

    protected TrayPreferences getStore() {
        return store;
    }

    public void putBoolean(String key, boolean value) {
        if (isDead()) {
            return;
        }
        getStore().put(key, value);
    }

    /**
     * defaultValue is also returned when the store holds no entry for the key.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        if (isDead()) {
            return defaultValue;
        }
        return getStore().getBoolean(key, defaultValue);
    }

    public void putInt(String key, int value) {
        if (isDead()) {
            return;
        }
        getStore().put(key, value);
    }

    public int getInt(String key, int defaultValue) {
        if (isDead()) {
            return defaultValue;
        }
        return getStore().getInt(key, defaultValue);
    }

    public void putLong(String key, long value) {
        if (isDead()) {
            return;
        }
        getStore().put(key, value);
    }

    public long getLong(String key, long defaultValue) {
        if (isDead()) {
            return defaultValue;
        }
        return getStore().getLong(key, defaultValue);
    }

    public void putString(String key, String value) {
        if (isDead()) {
            return;
        }
        getStore().put(key, value);
    }

    public String getString(String key, String defaultValue) {
        if (isDead()) {
            return defaultValue;
        }
        return getStore().getString(key, defaultValue);
    }

}
