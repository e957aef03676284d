/*
 * Hands out a SharedPreferences file picked by the token: "common" for a null or "common" token,
 * otherwise "account_" plus the token, e.g. "account_7". The file is opened on first access and
 * cached, so init(Context) must run before that and init(Token) afterwards no longer changes the
 * file.
 */
package cn.valmeno.xrb.base.service.service.impl;

import android.content.Context;
import android.content.SharedPreferences;

import cn.valmeno.xrb.base.service.service.SPService;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.model.Token;

@Route(path = "/base_service/service/sp")
public class SPServiceImpl implements SPService {

    Context context;
    SharedPreferences sharedPreferences;
    String id;

    @Override
    public SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            if (id == null || "common".equals(id)) {
                sharedPreferences = context.getSharedPreferences("common", Context.MODE_PRIVATE);
            } else {
                sharedPreferences = context.getSharedPreferences("account_" + id, Context.MODE_PRIVATE);
            }
        }
        return sharedPreferences;
    }

    @Override
    public void init(Token serviceToken) {
        this.id = serviceToken.toStringToken();
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }
}
