/*
 * Wraps one shared Gson instance to turn JSON text into an object of a given class and objects
 * back into JSON.
 */
package cn.mp365.util;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * json转换
 */
public class JsonParseUtil {
    private static final Gson gson = new Gson();

    /**
     * json串转为对象，解析失败返回null
     */
    public static <T> T jsonStrToObject(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            LogUtils.e("json解析失败：" + json);
            return null;
        }
    }

    /**
     * 对象转为json串
     */
    public static String objToJson(Object obj) {
        return gson.toJson(obj);
    }
}
