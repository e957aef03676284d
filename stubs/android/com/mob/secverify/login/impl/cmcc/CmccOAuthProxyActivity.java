// Stand-in for Mob SecVerify (carrier one-click login, not served by any registry): the operator's
// authorization page. It shows the SIM's masked number, an agreement box, the login button and a
// switch to other logins, and hosts the app's LoginAdapter, which may draw over them.
package com.mob.secverify.login.impl.cmcc;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mob.secverify.SecVerify;
import com.mob.secverify.ui.component.CommonProgressDialog;
import com.mob.secverify.ui.component.LoginAdapter;

public class CmccOAuthProxyActivity extends Activity {
    public LinearLayout containerView;
    public LinearLayout titleLayout;
    public LinearLayout bodyView;
    public ImageView leftCloseImage;
    public TextView securityPhoneText;
    public CheckBox agreementCheckbox;
    public Button loginBtn;
    public TextView switchAccText;
    private LoginAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        containerView = new LinearLayout(this);
        containerView.setOrientation(LinearLayout.VERTICAL);
        titleLayout = new LinearLayout(this);
        leftCloseImage = new ImageView(this);
        leftCloseImage.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        leftCloseImage.setOnClickListener(v -> SecVerify.cancel(this));
        titleLayout.addView(leftCloseImage);
        bodyView = new LinearLayout(this);
        bodyView.setOrientation(LinearLayout.VERTICAL);
        securityPhoneText = new TextView(this);
        securityPhoneText.setText(SecVerify.maskedPhone());
        agreementCheckbox = new CheckBox(this);
        agreementCheckbox.setText("I agree to the operator's authentication terms");
        loginBtn = new Button(this);
        loginBtn.setText("Log in with this number");
        loginBtn.setOnClickListener(v -> {
            if (!agreementCheckbox.isChecked()) {
                Toast.makeText(this, "Please agree to the terms first", Toast.LENGTH_SHORT).show();
                return;
            }
            CommonProgressDialog.showProgressDialog(this);
            SecVerify.login(this);
        });
        switchAccText = new TextView(this);
        switchAccText.setText("Other login");
        switchAccText.setOnClickListener(v -> SecVerify.otherLogin(this));
        bodyView.addView(securityPhoneText);
        bodyView.addView(agreementCheckbox);
        bodyView.addView(loginBtn);
        bodyView.addView(switchAccText);
        containerView.addView(titleLayout);
        containerView.addView(bodyView);
        setContentView(containerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Class<? extends LoginAdapter> adapterClass = SecVerify.onPageCreated(this);
        if (adapterClass != null) {
            try {
                adapter = adapterClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + adapterClass, e);
            }
            adapter.attach(this);
            adapter.onCreate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.onResume();
        }
    }

    @Override
    public void onBackPressed() {
        SecVerify.cancel(this);
    }

    @Override
    protected void onDestroy() {
        CommonProgressDialog.dismissProgressDialog();
        if (adapter != null) {
            adapter.onDestroy();
        }
        super.onDestroy();
    }
}
