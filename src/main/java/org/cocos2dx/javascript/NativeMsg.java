/*
 * Holds one message between script and native code as a JSONObject. Incoming text is passed
 * through Base64.decode before JSON parsing, and toData applies Base64.encode to the JSON text on
 * the way back, so the two undo each other. Typed getters read the argument array with fallbacks,
 * and the setResult overloads store the answer in place and return this so calls can be chained.
 */
package org.cocos2dx.javascript;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeMsg extends JSONObject {
    /**
     * m method
     * i indicia 0
     * a args
     * r result
     *
     * @param data String
     * @throws JSONException data
     */
    public NativeMsg(String data) throws JSONException {
        // Throws JSONException when the decoded text is not a JSON object.
        super(Base64.decode(data));
    }


    public boolean getBooleanArgs(int index) {
        return getBooleanArgs(index, false);
    }

    /**
     * @param index : args index
     * @param fallbackValue 默认值
     */
    public boolean getBooleanArgs(int index, boolean fallbackValue) {
        // Every getter reads through args(), so a missing "a" or an out-of-range index gives the
        // fallback. For example, with "a":["x",5], getIntArgs(1) is 5 and getIntArgs(3) is 0.
        return args().optBoolean(index, fallbackValue);
    }

    public Double getDoubleArgs(int index) {
        return getDoubleArgs(index, Double.NaN);
    }

    /**
     * @param index : args index
     * @param fallbackValue 默认值
     */
    public Double getDoubleArgs(int index, Double fallbackValue) {
        return args().optDouble(index, fallbackValue);
    }

    public int getIntArgs(int index) {
        return getIntArgs(index, 0);
    }

    /**
     * @param index : args index
     * @param fallbackValue 默认值
     */
    public int getIntArgs(int index, int fallbackValue) {
        return args().optInt(index, fallbackValue);
    }

    public Long getLongArgs(int index) {
        return getLongArgs(index, 0L);
    }

    /**
     * @param index : args index
     * @param fallbackValue 默认值
     */
    public Long getLongArgs(int index, Long fallbackValue) {
        return args().optLong(index, fallbackValue);
    }

    public String getStringArgs(int index) {
        return getStringArgs(index, "");
    }

    /**
     * @param index : args index
     * @param fallbackValue 默认值
     */
    public String getStringArgs(int index, String fallbackValue) {
        return args().optString(index, fallbackValue);
    }


    /**
     * @param value : result
     * @return 返回
     */
    public NativeMsg setResult(double value) {
        // org.json rejects NaN and infinite doubles with a JSONException, which is swallowed here,
        // so setResult(Double.NaN) leaves any earlier "r" as it was.
        try {
            put("r", value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    /**
     * @param value : result
     * @return 返回
     */
    public NativeMsg setResult(int value) {
        try {
            put("r", value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    /**
     * @param value  返回值
     * @return NativeMsg class
     */
    public NativeMsg setResult(long value) {
        try {
            put("r", value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    /**
     * @param value : result
     * @return 返回
     */
    public NativeMsg setResult(String value) {
        // In org.json, putting a null value removes the key, so setResult((String) null) clears
        // "r" instead of storing null.
        try {
            put("r", value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    /**
     * @param value : result
     * @return 返回
     */
    public NativeMsg setResult(Map<Object, Object> value) {
        // The map is wrapped in a JSONObject so the result serializes as a nested object.
        try {
            put("r", new JSONObject(value));
        } catch (JSONException ignored) {
        }
        return this;
    }

    /**
     * @param value : result
     * @return 返回
     */
    public NativeMsg setResult(JSONArray value) {
        try {
            put("r", value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    /**
     * @param value : result
     * @return 返回
     */
    public NativeMsg setResult(JSONObject value) {
        try {
            put("r", value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    /**
     * @param value : result
     * @return 返回
     */
    public NativeMsg setResult(boolean value) {
        try {
            put("r", value);
        } catch (JSONException ignored) {
        }
        return this;
    }


    private NativeMsg() {
    }

    public static NativeMsg New(String method) {
        // No "i" is set, so getIndicia reports 0 for every message built here.
        NativeMsg msg = new NativeMsg();
        try {
            msg.put("m", method);
        } catch (JSONException ignored) {
        }
        return msg;
    }

    // 返回 JSONArray args
    public JSONArray getArgs() {
        return this.optJSONArray("a");
    }

    // 无 args 时为空数组, 取值得到默认值
    private JSONArray args() {
        JSONArray args = getArgs();
        // The empty array is not stored back, so getArgs still returns null afterwards.
        return args != null ? args : new JSONArray();
    }

    // 返回 indicia 索引
    public int getIndicia() {
        // Returns 0 when "i" is absent.
        return this.optInt("i", 0);
    }

    // 返回 method 函数
    public String getMethod() {
        return this.optString("m", "");
    }


    public String toData() {
        return Base64.encode(this.toString());
    }
}
