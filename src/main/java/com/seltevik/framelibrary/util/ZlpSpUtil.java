package com.seltevik.framelibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seltevik.framelibrary.db.DaoSupportFactory;

/**
 * The app's settings, in one SharedPreferences file. An object is stored as JSON together with
 * its class name, so readObject gives it back as that class.
 */
public class ZlpSpUtil {

    private static final String SP_NAME = "zlp_sp";
    private static final String OBJECT_TYPE = "type";
    private static final String OBJECT_VALUE = "value";

    private static SharedPreferences sSp;
    private static final Gson GSON = new Gson();

    /**
     * Called once at start-up with the application; the frame library's database opens on the
     * same context.
     */
    public static void init(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sSp = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        DaoSupportFactory.init(appContext);
    }

    /**
     * Stores a String, Boolean, Integer, Long or Float as its own type, anything else as its
     * string form.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sSp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        editor.apply();
    }

    public static String get(String key, String defValue) {
        return sSp.getString(key, defValue);
    }

    public static boolean get(String key, boolean defValue) {
        return sSp.getBoolean(key, defValue);
    }

    public static int get(String key, int defValue) {
        return sSp.getInt(key, defValue);
    }

    public static void remove(String key) {
        sSp.edit().remove(key).apply();
    }

    public static void saveObject(String key, Object object) {
        if (object == null) {
            remove(key);
            return;
        }
        JsonObject stored = new JsonObject();
        stored.addProperty(OBJECT_TYPE, object.getClass().getName());
        stored.add(OBJECT_VALUE, GSON.toJsonTree(object));
        put(key, stored.toString());
    }

    /**
     * The object saved under key, or null when there is none.
     */
    public static Object readObject(String key) {
        String json = sSp.getString(key, null);
        if (json == null) {
            return null;
        }
        JsonObject stored = JsonParser.parseString(json).getAsJsonObject();
        try {
            Class<?> clazz = Class.forName(stored.get(OBJECT_TYPE).getAsString());
            return GSON.fromJson(stored.get(OBJECT_VALUE), clazz);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
