// Stand-in for the Feishu/Lark SSO SDK (com.ss.android.larksso, not served by any registry). No Feishu
// app or server is reachable here: the login hands back an auth code made on this machine, in the form
// "larksso:<deviceId>:<nonce>", and no SSO result ever comes back through an intent.
package com.ss.android.larksso;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.util.List;
import java.util.UUID;

public class LarkSSO {
    private static final LarkSSO INSTANCE = new LarkSSO();

    public static LarkSSO inst() {
        return INSTANCE;
    }

    /** Fails without an app id or a context; else hands back an auth code. */
    public void startSSOVerify(Builder builder, IGetDataCallback callback) {
        if (TextUtils.isEmpty(builder.appId) || builder.context == null) {
            callback.onError(new CallBackData("-1"));
            return;
        }
        String deviceId = builder.deviceId == null ? "" : builder.deviceId;
        callback.onSuccess(new CallBackData("larksso:" + deviceId + ":" + UUID.randomUUID().toString().replace("-", "")));
    }

    public void parseIntent(Activity activity, Intent intent) {
    }

    public static class Builder {
        private String appId;
        private String deviceId;
        private Activity context;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setServer(String server) {
            return this;
        }

        public Builder setLanguage(String language) {
            return this;
        }

        public Builder setChallengeMode(boolean challengeMode) {
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setScopeList(List<String> scopes) {
            return this;
        }

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }
    }
}
