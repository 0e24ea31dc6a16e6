/*
 * Reads and writes app settings in one private SharedPreferences file named "_MusicPlayer" through
 * a lazily created singleton. Every public method rejects a null context or key with
 * NullPointerException before it touches storage.
 */
package com.android.audio.player.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *
 * 应用配置
 *
 */
public class PreferenceUtil {

    private static PreferenceUtil instance = null;

    private PreferenceUtil() {}

    /**
     * Double-checked locking gives one shared instance, so the cached SharedPreferences below is
     * shared by every caller.
     */
    public static PreferenceUtil getInstance() {
        if (instance == null) {
            synchronized (PreferenceUtil.class) {
                if (instance == null) {
                    instance = new PreferenceUtil();
                }
            }
        }
        return instance;
    }

    private SharedPreferences sp = null;

    // 获取配置实例对象
    private SharedPreferences getPreferences(Context context) {
        // The preferences are fetched with the first context passed in and cached; later contexts
        // are ignored, and all of them point to the same file.
        if (sp == null) {
            sp = context.getSharedPreferences("_MusicPlayer", Context.MODE_PRIVATE);
        }
        return sp;
    }

    // Save the setting.
    public void putValue(Context context, String key, Object value) {
        if (context == null) {
            throw new NullPointerException("the context transfer to ShareFile is Null");
        }

        if (key == null) {
            throw new NullPointerException("the key transfer to ShareFile is Null");
        }

        // Only String, Boolean and Integer values are stored; any other type, or a null value, is
        // silently not saved. apply() writes to disk in the background.
        if (value instanceof String) {
            PreferenceUtil.getInstance().getPreferences(context).edit().putString(key, String.valueOf(value)).apply();
        } else if (value instanceof Boolean) {
            PreferenceUtil.getInstance().getPreferences(context).edit().putBoolean(key, (Boolean) value).apply();
        } else if (value instanceof Integer) {
            PreferenceUtil.getInstance().getPreferences(context).edit().putInt(key, (Integer) value).apply();
        }
    }

    // Get the setting.
    public String getString(Context context, String key, String defValue) {
        if (context == null) {
            throw new NullPointerException("the context transfer to ShareFile for getString is Null");
        }

        if (key == null) {
            throw new NullPointerException("the key transfer to ShareFile for getString is Null");
        }
        // The default is returned when the key is missing; a key stored with a different type
        // makes SharedPreferences throw ClassCastException.
        return PreferenceUtil.getInstance().getPreferences(context).getString(key, defValue);
    }

    // Get the setting.
    public boolean getBoolean(Context context, String key, boolean defValue) {
        if (context == null) {
            throw new NullPointerException("the context transfer to ShareFile for getBoolean is Null");
        }

        if (key == null) {
            throw new NullPointerException("the key transfer to ShareFile for getBoolean is Null");
        }
        return PreferenceUtil.getInstance().getPreferences(context).getBoolean(key, defValue);
    }

    // Get the setting.
    public int getInt(Context context, String key, int defValue) {
        if (context == null) {
            throw new NullPointerException("the context transfer to ShareFile for getInt is Null");
        }

        if (key == null) {
            throw new NullPointerException("the key transfer to ShareFile for getInt is Null");
        }
        return PreferenceUtil.getInstance().getPreferences(context).getInt(key, defValue);
    }
}
