// Stand-in for the Feishu/Lark SSO SDK (com.ss.android.larksso, not served by any registry).
package com.ss.android.larksso;

public interface IGetDataCallback {
    void onSuccess(CallBackData data);

    void onError(CallBackData data);
}
