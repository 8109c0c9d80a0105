/*
 * Wraps one JSON reply, splitting out code, message and data, so callers check isOk before reading
 * data.
 */
package com.sollelia.jifengqiang.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One server reply: {"code":"00000","message":"...","data":...}. Code "00000" is success.
 */
public class BaseResponse {

    private String code;

    private String message;

    /**
     * The raw JSON text of "data", or null when the reply has none.
     */
    private String data;

    private JSONObject dataJSONObject;

    /**
     * Throws JSONException when the text is not a JSON object. The context is not needed to parse.
     */
    public BaseResponse(String json, Context context) throws JSONException {
        JSONObject object = new JSONObject(json);
        // optString gives an empty string for a missing key, so a reply without a code is simply
        // not ok.
        code = object.optString("code");
        message = object.optString("message");
        // Example: for {"code":"00000","data":[1,2],"total":2}, data becomes "[1,2]" and
        // dataJSONObject is the whole reply, in which total is 2.
        Object value = object.opt("data");
        // JSONObject.NULL is excluded, so a "data":null reply leaves data null instead of the text
        // null.
        if (value != null && value != JSONObject.NULL) {
            data = value.toString();
        }
        // A list reply keeps its paging fields ("total") beside the "data" array, in the reply itself.
        dataJSONObject = value instanceof JSONObject ? (JSONObject) value : object;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    /**
     * "data" as a JSON object; when data is not an object, the reply object that holds it.
     */
    public JSONObject getDataJSONObject() {
        return dataJSONObject;
    }

    public boolean isOk() {
        return "00000".equals(code);
    }
}
