// Stand-in for Mob SecVerify (carrier one-click login, not served by any registry): lets the app draw
// its own content on the authorization page, whose views it reaches through the getters.
package com.mob.secverify.ui.component;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mob.secverify.login.impl.cmcc.CmccOAuthProxyActivity;

public class LoginAdapter {
    private CmccOAuthProxyActivity page;

    /** Called by the authorization page before onCreate. */
    public void attach(CmccOAuthProxyActivity page) {
        this.page = page;
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onClick(View v) {
    }

    public Activity getActivity() {
        return page;
    }

    public ViewGroup getContainerView() {
        return page.containerView;
    }

    public ViewGroup getTitlelayout() {
        return page.titleLayout;
    }

    public ViewGroup getBodyView() {
        return page.bodyView;
    }

    public ImageView getLeftCloseImage() {
        return page.leftCloseImage;
    }

    public TextView getSecurityPhoneText() {
        return page.securityPhoneText;
    }

    public CheckBox getAgreementCheckbox() {
        return page.agreementCheckbox;
    }

    public Button getLoginBtn() {
        return page.loginBtn;
    }

    public TextView getSwitchAccText() {
        return page.switchAccText;
    }
}
