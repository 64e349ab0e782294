/*
 * Wraps one shared Gson instance, built with an exclusion strategy, and converts JSON text into
 * objects or typed lists, or a string into an escaped JSON literal. The nested holder class is
 * loaded only on the first getDefault call, so the Gson is created once and lazily, and every
 * helper goes through getDefault so they all share that configuration.
 */
package com.selvivex.library.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selvivex.library.gson.GsonIgnoreAnnotationExclusionStrategy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GsonUtils {
    private static class GsonHolder {
        static final Gson gson = new GsonBuilder()
                //注册删除字段策略
                .setExclusionStrategies(new GsonIgnoreAnnotationExclusionStrategy())
                .create();
    }

    public static Gson getDefault() {
        return GsonHolder.gson;
    }

    /**
     * 解析单个的JSON对象
     * <p>
     * User user = parseJsonWithGson(json,User.class)
     */
    public static <T> T parseJsonWithGson(String jsonData, Class<T> type) {
        return getDefault().fromJson(jsonData, type);

    }

    /**
     * JSON字符串反序列化成List集合<T>
     *
     * @param gsonString GsonString字符串
     * @param <T>        泛型对象
     * @return List<T>
     */
    public static <T> List<T> jsonToList(String gsonString, Class<T> cls) {
        // TypeToken builds the full List<cls> type; with a bare List.class Gson would fill the
        // list with maps instead of cls instances.
        return getDefault().fromJson(gsonString, TypeToken.getParameterized(List.class, cls).getType());
    }

    /**
     * 序列化JSONARRAY数据
     * <p>
     * List<User> userLists = parseJsonArray(jsonArrayData,User.class)
     */
    public static <T> List<T> parseJsonArray(String jsonData, Class<T> type) {
        List<T> beanList = new ArrayList<>();

        try {
            JSONArray arry = new JSONArray(jsonData);

            for (int i = 0; i < arry.length(); i++) {
                // getString hands each element back as text, an object element as its JSON form,
                // which Gson then parses separately.
                String jsonStr = arry.getString(i);
                beanList.add(getDefault().fromJson(jsonStr, type));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed input returns null, while "[]" returns an empty list, so callers must
            // handle both.
            return null;
        }
        return beanList;
    }

    /**
     * 将STRING转换为JsonString，带了转义字符
     */
    public static String jsonToString(String string) {
        // Gson quotes and escapes the value, so abc comes back as "abc" with the quote marks
        // included.
        return getDefault().toJson(string);
    }

}
