package cn.valmeno.xrb.login.sdk;

import androidx.annotation.DrawableRes;

import com.alibaba.android.arouter.facade.template.IQtProvider;

/**
 * The login module's WeChat channel (sign-in request, shares) and the account last signed in.
 */
public interface LoginService extends IQtProvider {

    boolean isWXAppInstalled();

    /** Asks WeChat for an auth code; it comes back as a {@link cn.valmeno.xrb.login.sdk.event.WeChatEvent}. */
    void sendAuthRequest();

    void unregisterApp();

    void shareWebpageToTimeline(String title, String description, String url, @DrawableRes int iconRes);

    void shareWebpageToSession(String title, String description, String url, @DrawableRes int iconRes);

    void shareMiniProgram(String title, String description, String url, String boardId, @DrawableRes int iconRes);

    /** The account of the newest login record, or null when none is stored. */
    String getLastLoginAccountId();
}
