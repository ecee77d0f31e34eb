/*
 * Stand-in for the core SDK's FYStorageUtils (the maker's core SDK can't be had): maps, lists and
 * encrypted maps kept as JSON text in the application's SharedPreferences.
 */
package com.brivania.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivania.core.base.FYAPP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FYStorageUtils {

    private static final String NAME = "FYStorage";

    public String getMapItem(String key, String itemKey) {
        return object(read(key)).optString(itemKey, null);
    }

    public void setMapItem(String key, String itemKey, String value) {
        JSONObject object = object(read(key));
        try {
            object.put(itemKey, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        write(key, object.toString());
    }

    public List<String> getList(String key) {
        List<String> list = new ArrayList<>();
        String text = read(key);
        if (FYStringUtils.isEmpty(text)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /** Appends the item to the list. */
    public void setListItem(String key, String item) {
        List<String> list = getList(key);
        list.add(item);
        write(key, new JSONArray(list).toString());
    }

    public void removeListItem(String key, String item) {
        List<String> list = getList(key);
        list.remove(item);
        write(key, new JSONArray(list).toString());
    }

    /** A nested map comes back as a HashMap. */
    public Map getMap(String key) {
        return toMap(object(read(key)));
    }

    public void setMap(String key, Map map) {
        write(key, new JSONObject(map).toString());
    }

    public Map getDecryptMap(String key, String password) {
        String text = read(key);
        return FYStringUtils.isEmpty(text) ? new HashMap() : toMap(object(FYAESUtil.aesCBCDecrypt(text, password)));
    }

    public void setEncryptMap(String key, Map map, String password) {
        write(key, FYAESUtil.aesCBCEncrypt(new JSONObject(map).toString(), password));
    }

    public void removeValue(String key) {
        preferences().edit().remove(key).apply();
    }

    private SharedPreferences preferences() {
        return FYAPP.getInstance().getApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private String read(String key) {
        return preferences().getString(key, null);
    }

    private void write(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    private static JSONObject object(String text) {
        JSONObject object = FYJSONUtils.jsonToJSONObject(text);
        return object == null ? new JSONObject() : object;
    }

    private static HashMap toMap(JSONObject object) {
        HashMap map = new HashMap();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String name = keys.next();
            Object value = object.opt(name);
            map.put(name, value instanceof JSONObject ? toMap((JSONObject) value) : value);
        }
        return map;
    }
}
