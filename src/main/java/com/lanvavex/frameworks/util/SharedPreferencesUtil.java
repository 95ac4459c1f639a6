/*
 * Keeps two private SharedPreferences files, one for cache data and one for storage data, behind a
 * single process-wide instance. The first getInstance call opens both files through the
 * application context and creates one editor per file. Every later call returns that same
 * instance, whatever context it is given. Each put method writes through the matching editor and
 * calls apply, so getters see the new value at once while the disk write happens in the
 * background. clearCacheOnExit empties only the cache file and leaves storage untouched.
 */
package com.lanvavex.frameworks.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * SharedPreferences 工具类，分为缓存数据和存储数据两份
 */
public class SharedPreferencesUtil {
    private static final String PREF_NAME_S = "StorageData";
    private static final String PREF_NAME_C = "CacheData";

    public static  String GUEST_BIND="GuestBind";


    /**
     * Created lazily in getInstance and never reset afterwards.
     */
    private static SharedPreferencesUtil instance;
    private SharedPreferences sharedPreferencesCache;
    private SharedPreferences sharedPreferencesStorage;

    private SharedPreferences.Editor editorCache;
    private SharedPreferences.Editor editorStorage;


    private SharedPreferencesUtil(Context context) {
        // The application context is used so the singleton does not keep the first caller's
        // activity alive.
        sharedPreferencesCache = context.getApplicationContext().getSharedPreferences(PREF_NAME_C, Context.MODE_PRIVATE);
        sharedPreferencesStorage = context.getApplicationContext().getSharedPreferences(PREF_NAME_S, Context.MODE_PRIVATE);
        // The editors are created once and reused by every put method instead of calling edit()
        // each time.
        editorCache = sharedPreferencesCache.edit();
        editorStorage = sharedPreferencesStorage.edit();
    }

    /**
     * Synchronized so two first calls cannot build two instances; after the first call the context
     * argument is ignored.
     */
    public static synchronized SharedPreferencesUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferencesUtil(context);
        }
        return instance;
    }

    public int getCacheInt(String key, int defaultValue) {
        return sharedPreferencesCache.getInt(key, defaultValue);
    }
    public String getCacheString(String key, String defaultValue) {
        return sharedPreferencesCache.getString(key, defaultValue);
    }

    public boolean getStorageBoolean(String key, boolean defaultValue) {
        return sharedPreferencesStorage.getBoolean(key, defaultValue);
    }

    public int getStorageInt(String key, int defaultValue) {
        return sharedPreferencesStorage.getInt(key, defaultValue);
    }

    public String getStorageString(String key, String defaultValue) {
        return sharedPreferencesStorage.getString(key, defaultValue);
    }

    public Set<String> getStorageStringSet(String key, Set<String> defaultValue) {
        return sharedPreferencesStorage.getStringSet(key, defaultValue);
    }

    public void putCacheInt(String key, int value) {
        editorCache.putInt(key, value);
        editorCache.apply();
    }
    public void putCacheString(String key, String value) {
        editorCache.putString(key, value);
        editorCache.apply();
    }

    public void putStorageBoolean(String key, boolean value) {
        editorStorage.putBoolean(key, value);
        editorStorage.apply();
    }

    public void putStorageInt(String key, int value) {
        editorStorage.putInt(key, value);
        editorStorage.apply();
    }

    public void putStorageString(String key, String value) {
        editorStorage.putString(key, value);
        editorStorage.apply();
    }

    public void putStorageStringSet(String key, Set<String> value) {
        editorStorage.putStringSet(key, value);
        editorStorage.apply();
    }
    
    /**
     * clear followed by apply removes every key in the cache file; values written through the
     * storage editor survive.
     */
    public void clearCacheOnExit(){

        editorCache.clear();
        editorCache.apply();
    }

}
