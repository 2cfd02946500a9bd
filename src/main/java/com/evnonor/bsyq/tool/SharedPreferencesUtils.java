/*
 * Every call opens the same private file named by FILE_NAME, and writes and reads are paired by
 * type: a key must be read with a default of the class it was written with.
 */
package com.evnonor.bsyq.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values in one preferences file. The type of the value is taken from the
 * class of the object passed in (the default value when reading): Boolean, String, Integer, Float
 * or Long.
 */
public class SharedPreferencesUtils {

    /**
     * 保存在手机里面的文件名
     */
    private static final String FILE_NAME = "share_data";

    /**
     * 保存数据，根据value的类型调用对应的put方法
     */
    public static void setParam(Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object != null) {
            editor.putString(key, object.toString());
        }
        // apply() updates memory at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * 读取数据，根据默认值的类型调用对应的get方法；默认值为null时按字符串读取
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // A getter of another type than the stored one throws ClassCastException, e.g. a key set
        // to 3 and read with default 0L.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        }
        // Other default types fall back to getString, so that "1.5" comes back as a String even
        // when the default is a Double.
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }
}
