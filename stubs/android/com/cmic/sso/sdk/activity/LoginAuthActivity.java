// Stand-in for China Mobile's one-click login page (com.cmic.sso, not served by any registry). The
// app only names the class; the SecVerify stand-in shows its authorization on CmccOAuthProxyActivity.
package com.cmic.sso.sdk.activity;

import android.app.Activity;

public class LoginAuthActivity extends Activity {
}
