// Stand-in for China Telecom's one-click login page (not served by any registry). The app only names
// the class; the SecVerify stand-in shows its authorization on CmccOAuthProxyActivity.
package cn.com.chinatelecom.account.sdk.ui;

import android.app.Activity;

public class AuthActivity extends Activity {
}
