/*
 * Every read or write opens the preferences file named by spName through the given context, so the
 * single instance holds no state of its own. Writes go through apply: the in-memory value changes
 * at once and the disk write follows later.
 */
package cn.calronia.launch.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton over the app's private SharedPreferences; each call names the preferences file.
 */
public class ULSharedInfo {

    private static ULSharedInfo instance;

    private ULSharedInfo() {
    }

    public static ULSharedInfo getInstance() {
        if (instance == null) {
            instance = new ULSharedInfo();
        }
        return instance;
    }

    /**
     * Android caches SharedPreferences per name, so opening the file on every call does not reread
     * it from disk. MODE_PRIVATE limits the file to this app.
     */
    private SharedPreferences getSp(Context context, String spName) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * apply returns before the disk write, but a get straight after already sees the new value
     * because the in-memory map is updated first.
     */
    public void putBoolean(Context context, String spName, String key, boolean value) {
        getSp(context, spName).edit().putBoolean(key, value).apply();
    }

    /**
     * defValue comes back when the key is absent. A key stored under another type makes the get
     * throw ClassCastException, so one key must keep one type.
     */
    public boolean getBoolean(Context context, String spName, String key, boolean defValue) {
        return getSp(context, spName).getBoolean(key, defValue);
    }

    public void putInt(Context context, String spName, String key, int value) {
        getSp(context, spName).edit().putInt(key, value).apply();
    }

    public int getInt(Context context, String spName, String key, int defValue) {
        return getSp(context, spName).getInt(key, defValue);
    }

    public void putLong(Context context, String spName, String key, long value) {
        getSp(context, spName).edit().putLong(key, value).apply();
    }

    /**
     * Example: after putLong(ctx, "a", "t", 5L), getLong(ctx, "a", "t", 0L) gives 5, and getInt on
     * the same key throws.
     */
    public long getLong(Context context, String spName, String key, long defValue) {
        return getSp(context, spName).getLong(key, defValue);
    }

    /**
     * Removing a key that is absent changes nothing; afterwards each get returns its default.
     */
    public void remove(Context context, String spName, String key) {
        getSp(context, spName).edit().remove(key).apply();
    }
}
