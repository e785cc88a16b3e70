/*
 * Wraps the default SharedPreferences with typed getters and setters, and each write opens its own
 * editor and applies it. Doubles are stored as their decimal string, and lists, maps and objects
 * as Gson JSON strings. The add and remove methods therefore read the whole list, change it and
 * write all of it back.
 */
package com.valdedex.masjidku.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Key-value store of the app over the default SharedPreferences. A missing key reads as "0" for
 * strings, -1 for ints, false for booleans, 0 for doubles, null for objects and an empty list or
 * map. Lists, maps and objects are kept as JSON.
 */
public class TinyDB {

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key) {
        return preferences.getString(key, "0");
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, -1);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public double getDouble(String key) {
        String value = preferences.getString(key, null);
        // Example: putDouble(k, 2.5) stores "2.5", which parses back to 2.5; a stored string that
        // is not a number makes parseDouble throw.
        return value == null ? 0 : Double.parseDouble(value);
    }

    public void putDouble(String key, double value) {
        preferences.edit().putString(key, String.valueOf(value)).apply();
    }

    public ArrayList<String> getList(String key) {
        // The anonymous TypeToken subclass keeps the element type, so Gson rebuilds a list of
        // String rather than a list of raw objects.
        ArrayList<String> list = fromJson(key, new TypeToken<ArrayList<String>>() {});
        return list == null ? new ArrayList<String>() : list;
    }

    public void addList(String key, String value) {
        // The whole list is decoded, extended and encoded again, and duplicate values are kept.
        ArrayList<String> list = getList(key);
        list.add(value);
        putJson(key, list);
    }

    public ArrayList<Integer> getListInt(String key, Context context) {
        ArrayList<Integer> list = fromJson(key, new TypeToken<ArrayList<Integer>>() {});
        return list == null ? new ArrayList<Integer>() : list;
    }

    public void putListInt(String key, ArrayList<Integer> list, Context context) {
        putJson(key, list);
    }

    public void addListInt(String key, int value, Context context) {
        ArrayList<Integer> list = getListInt(key, context);
        list.add(value);
        putJson(key, list);
    }

    /** Removes every entry equal to value. */
    public void removeListInt(String key, int value, Context context) {
        ArrayList<Integer> list = getListInt(key, context);
        // Wrapping the value in a set makes it a boxed Integer compared by equals;
        // list.remove(value) would instead treat it as an index.
        list.removeAll(Collections.singleton(value));
        putJson(key, list);
    }

    public HashMap<String, String> getHashmap(String key) {
        HashMap<String, String> map = fromJson(key, new TypeToken<HashMap<String, String>>() {});
        return map == null ? new HashMap<String, String>() : map;
    }

    public void putHashMap(String key, HashMap<String, String> map) {
        putJson(key, map);
    }

    public <T> T getObject(String key, Class<T> classOfT) {
        String json = preferences.getString(key, null);
        // A missing key gives null; a stored JSON string is decoded into a new instance of
        // classOfT.
        return json == null ? null : gson.fromJson(json, classOfT);
    }

    public void putObject(String key, Object object) {
        putJson(key, object);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    private void putJson(String key, Object value) {
        preferences.edit().putString(key, gson.toJson(value)).apply();
    }

    private <T> T fromJson(String key, TypeToken<T> type) {
        // Shared decoder for the list and map getters: it gives null when the key is absent, so
        // those callers substitute an empty collection.
        String json = preferences.getString(key, null);
        return json == null ? null : gson.<T>fromJson(json, type.getType());
    }
}
