// Stand-in for the Feishu/Lark SSO SDK (com.ss.android.larksso, not served by any registry): the
// outcome of a login, an auth code or an error code.
package com.ss.android.larksso;

public class CallBackData {
    public final String code;

    public CallBackData(String code) {
        this.code = code;
    }
}
