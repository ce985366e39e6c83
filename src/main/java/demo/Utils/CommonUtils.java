/*
 * Converts between JSON text and Maps for the game-server calls, and holds the request codes that
 * MainActivity matches in its permission and activity-result callbacks.
 */
package demo.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CommonUtils {
    private static final String TAG = "CommonUtils";
    // 请求码: 存储权限申请, 未知来源安装设置页
    public static final int Code_PERMISSION = 1001;
    public static final int Code_INSTALLPACKAGES = 1002;

    /**
     * JSON对象字符串转Map, 嵌套的对象也转为Map; 解析失败返回空Map
     */
    public static Map jsonStrToObject(String jsonStr) {
        try {
            return toMap(new JSONObject(jsonStr));
        } catch (JSONException | NullPointerException e) {
            LogUtil.e(TAG, "jsonStrToObject error " + e);
            // Null or malformed input gives an empty map instead of throwing, so callers such as
            // gameHttpData just find no keys.
            return new HashMap();
        }
    }

    private static Map toMap(JSONObject obj) throws JSONException {
        Map map = new HashMap();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = obj.get(key);
            // Only nested objects become Maps; arrays stay JSONArray and JSON null stays
            // JSONObject.NULL, so {"a":{"b":1},"c":[1]} gives a={b=1} and c=[1].
            map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value);
        }
        return map;
    }

    /**
     * Map转JSON字符串
     */
    public static String ObjectTojsonStr(Map map) {
        return new JSONObject(map).toString();
    }
}
