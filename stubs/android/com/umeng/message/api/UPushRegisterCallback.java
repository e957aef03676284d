// Stand-in for the Umeng push SDK (com.umeng.message, not served by any registry in the version the
// app calls): the registration callback.
package com.umeng.message.api;

public interface UPushRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
