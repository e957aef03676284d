/*
 * Gives access to one database per token: init(Context) keeps the context, then init(Token) opens
 * the "common" database or a "user_" database through DbManagerUtils. findById and saveOrUpdate
 * pass straight to that manager, so both init calls must come first.
 */
package cn.valmeno.xrb.base.service.service.impl;

import android.content.Context;

import cn.valmeno.xrb.base.service.service.DBService;
import cn.valmeno.xrb.base.service.utils.DbManagerUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.model.Token;

import im.valmeno.dbmanager.DbManager;

@Route(path = "/base_service/service/db")
public class DBServiceImpl implements DBService {
    Context context;
    String serviceToken;
    DbManager dbManager;


    public <T> T findById(Class<T> clazz, Object id) throws Exception {
        return getDbManager().findById(clazz, id);
    }

    @Override
    public DbManager getDbManager() {
        return dbManager;
    }

    @Override
    public void init(Token serviceToken) {
        String s = serviceToken.toStringToken();
        // A null token string or "common" selects the shared database; a token string "42" opens
        // "user_42".
        if (s == null || "common".equals(s)) {
            dbManager = DbManagerUtils.getDbManager(context, "common");
        } else {
            dbManager = DbManagerUtils.getDbManager(context, "user_" + s);
        }
    }

    public <T> void saveOrUpdate(T t) throws Exception {
        getDbManager().saveOrUpdate(t);
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }
}
