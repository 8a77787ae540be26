package com.renrorex.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a failure into a reply-shaped object, so callers can branch on "status" as they do for
 * server replies. -4 is the failure code the chat screens test for, under "status" or "result".
 */
public class Excpetion2JSON {

    public static JSONObject getJSON(Exception e) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", -4);
            jsonObject.put("result", -4);
            jsonObject.put("message", String.valueOf(e.getMessage()));
        } catch (JSONException ignored) {
            // put only fails for a null key or a non-finite number
        }
        return jsonObject;
    }
}
