/*
 * Turns a query string such as a=1&b=2 into a key-value map; null or empty input gives an empty
 * map.
 */
package cn.mp365.util;

import java.util.HashMap;
import java.util.Map;

public class URLUtil {
    public static Map<String, String> paramToMap(String param) {
        Map<String, String> paramsMap = new HashMap<>();
        if(param == null || param.length() == 0) {
            return paramsMap;
        }
        String[] paramsArr = param.split("&");
        for (String par : paramsArr) {
            // The limit of 2 keeps any later '=' in the value, so a=b=c maps a to b=c. Pairs
            // without '=' are dropped, and a repeated key keeps its last value.
            String[] pArr = par.split("=", 2);
            if (pArr.length == 2) {
                paramsMap.put(pArr[0], pArr[1]);
            }
        }

        return paramsMap;
    }
}
