// Stand-in for the Umeng push SDK (com.umeng.message, not served by any registry in the version the
// app calls): a push message, read from its JSON payload
// {"msg_id", "display_type", "body": {"title", "text", "ticker", "custom", "after_open"}}.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    public final String msg_id;
    /** "notification" (shown by the SDK) or "custom" (handed to the app only). */
    public final String display_type;
    /** "go_custom" hands a click to the app's click handler; anything else opens the app. */
    public final String after_open;
    public final String title;
    public final String text;
    public final String ticker;
    public final String custom;
    private final JSONObject raw;

    public UMessage(JSONObject json) {
        raw = json;
        msg_id = json.optString("msg_id");
        display_type = json.optString("display_type", "notification");
        JSONObject body = json.optJSONObject("body");
        if (body == null) {
            body = new JSONObject();
        }
        after_open = body.optString("after_open", "go_app");
        title = body.optString("title");
        text = body.optString("text");
        ticker = body.optString("ticker");
        custom = body.optString("custom");
    }

    public JSONObject getRaw() {
        return raw;
    }

    @Override
    public String toString() {
        return raw.toString();
    }
}
