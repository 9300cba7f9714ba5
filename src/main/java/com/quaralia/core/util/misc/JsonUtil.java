/*
 * Converts between Gson and org.json types: a Gson array into a list of entities, an org.json
 * array into strings, a Gson object's "error" field into text, and a Gson object into an org.json
 * object. Except in toList, failures are logged and turned into defaults or null rather than
 * thrown.
 */
package com.quaralia.core.util.misc;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json工具
 */
public class JsonUtil {
    /**
     * 实体类数组转换方法
     *
     * @param json  json
     * @param clazz class类对象
     * @return List对象
     */
    @SuppressWarnings("unchecked")
    public static List toList(JsonArray json, Class<?> clazz) {

        List list = new ArrayList();
        Gson gson = new Gson();

        // Every element must be a JSON object; getAsJsonObject throws for primitives or nested
        // arrays, which aborts the whole conversion.
        for (JsonElement e : json) {
            // Each element is serialised back to text and then deserialised into clazz by a fresh
            // Gson.
            list.add(gson.fromJson(e.getAsJsonObject().toString(), clazz));
        }

        return list;
    }

    public static String[] toStringArray(JSONArray jsonArray, String[] defaultObject) {
        String[] result = defaultObject;
        if (jsonArray != null) {
            try {
                // A non-null array always replaces the default, even when it is empty, so the
                // default is returned only for null input.
                result = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    result[i] = jsonArray.optString(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 从JsonObject中获取错误提示
     */
    @SuppressWarnings("ConstantConditions")
    public static String getErrorMessage(JsonObject object) {
        String message = "";
        // A missing or JSON-null "error" yields "".
        if (object.has("error") && !object.get("error").isJsonNull()) {
            message = object.get("error").getAsString();
            return TextUtils.isEmpty(message) ? "" : message;
        }
        return message;
    }

    /**
     * 将原始 JsonObject 转化为 org.json.JSONObject 格式
     */
    public static JSONObject toOrgJSONObject(JsonObject object) {
        if (object == null) {
            return null;
        }

        // Round-trips through the text form, so the result shares no state with the source object.
        String objectStr = object.toString();
        try {
            return new JSONObject(objectStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when the text does not parse as an org.json object.
        return null;
    }
}
