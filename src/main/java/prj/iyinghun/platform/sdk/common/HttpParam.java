/*
 * Serialises parameter maps and JSON objects into flat JSON text, with keys in sorted order and
 * every value written as a quoted string, and converts a JSONObject back into a HashMap. The fixed
 * key order makes the same data give the same text each time.
 */
package prj.iyinghun.platform.sdk.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONObject;

public class HttpParam {
    public static String map2JsonString(HashMap<String, Object> params){
        StringBuilder result = new StringBuilder("{");
        // TreeSet sorts keys in natural String order, which puts upper case first, e.g. "B" before
        // "a".
        SortedSet<String> keys = new TreeSet<>(params.keySet());
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // String.valueOf turns every value into text, so the number 5 becomes "5" and a null
            // value becomes "null".
            String value = String.valueOf(params.get(key));
            result.append(JSONObject.quote(key));
            result.append(":");
            result.append(JSONObject.quote(value));
            result.append(",");
        }
        // Drops the trailing comma the loop leaves before closing the object.
        return result.substring(0,Math.max(1,result.length()-1))+"}";
    }

    public static String map2JsonURLEncodeString(HashMap<String, Object> params){
        StringBuilder result = new StringBuilder("{");
        SortedSet<String> keys = new TreeSet<>(params.keySet());
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = String.valueOf(params.get(key));
            try {
                // Values are URL-encoded as UTF-8 before quoting, so "a b&c" is stored as
                // "a+b%26c"; a key whose encoding fails is left out.
                String encoded = URLEncoder.encode(value, "UTF-8");
                result.append(JSONObject.quote(key));
                result.append(":");
                result.append(JSONObject.quote(encoded));
                result.append(",");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String json =result.substring(0,Math.max(1,result.length()-1))+"}";
        Log.d("HttpParam json result: " + json);
        return json;
    }

    public static String ksort(JSONObject params) {
        StringBuilder result = new StringBuilder("{");
        int length = params.length();
        String[] key = new String[length];
        int i = 0;
        Iterator<String> iterator = params.keys();
        while (iterator.hasNext()) {
            String k = iterator.next();
            key[i++] = k;
        }
        // Unlike the map versions, this sort ignores case, so "a" comes before "B".
        Arrays.sort(key, String.CASE_INSENSITIVE_ORDER);
        for (String k : key) {
            String value = String.valueOf(params.opt(k));
            result.append(JSONObject.quote(k));
            result.append(":");
            result.append(JSONObject.quote(value));
            result.append(",");

        }
        return result.substring(0, Math.max(1, result.length() - 1)) + "}";
    }

    /**
     * Copies only top-level entries; nested objects and arrays are put in as they are, not
     * converted.
     */
    public static HashMap<String, Object> jsonToMap(JSONObject jsonObject) {
        HashMap<String, Object> params = new HashMap<>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String k = iterator.next();
            params.put(k, jsonObject.opt(k));
        }
        Log.i("HttpParam json : " + jsonObject);
        Log.i("HttpParam map : " + params);
        return  params;
    }
}
