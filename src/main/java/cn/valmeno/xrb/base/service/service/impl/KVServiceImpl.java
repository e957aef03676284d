/*
 * Stores string key-value pairs as rows of the meta_data table. The database manager is resolved
 * on the first get or put: the common database when the token is null, otherwise the manager of
 * the DBService that LifecycleRouter returns for the same token. Database errors are printed and
 * swallowed, so get then returns null and put drops the write.
 */
package cn.valmeno.xrb.base.service.service.impl;

import android.content.Context;

import cn.valmeno.xrb.base.service.service.DBService;
import cn.valmeno.xrb.base.service.service.KVService;
import cn.valmeno.xrb.base.service.utils.DbManagerUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.model.Token;

import app.base.router.lifecycle.core.LifecycleRouter;

import im.valmeno.dbmanager.DbManager;
import im.valmeno.dbmanager.db.annotation.Column;
import im.valmeno.dbmanager.db.annotation.Table;
import im.valmeno.dbmanager.ex.DbException;

@Route(path = "/base_service/service/kv")
public class KVServiceImpl implements KVService {
    DbManager dbManager;
    Token serviceToken;
    Context context;

    /**
     * The manager is cached once resolved, so setting a new token or context afterwards does not
     * switch databases.
     */
    private DbManager getDbManager() {
        if (dbManager == null) {
            // String.equals is false for any Token object, so in practice only a null token
            // reaches the common branch.
            if (serviceToken == null || "common".equals(serviceToken)) {
                dbManager = DbManagerUtils.getDbManager(context, "common");
            } else {
                DBService dbService = LifecycleRouter.getInstance().navigate(serviceToken, DBService.class);
                dbManager = dbService.getDbManager();
            }
        }

        return dbManager;
    }

    @Override
    public String get(String key) {
        try {
            // key is the id column, so at most one row matches.
            MetaData data = getDbManager().findById(MetaData.class, (Object) key);
            if (data != null) {
                return data.value;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void init(Token serviceToken) {
        this.serviceToken = serviceToken;
    }

    @Override
    public void put(String key, String value) {
        // key is the id column, which lets saveOrUpdate match an existing row by it.
        MetaData data = new MetaData();
        data.key = key;
        data.value = value;

        try {
            getDbManager().saveOrUpdate(data);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public String get(String key, String defaultValue) {
        // A missing row and a stored null value both give defaultValue, e.g. get("k", "x") returns
        // "x" when no "k" row exists.
        String value = get(key);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    @Table(name = "meta_data")
    public static class MetaData {
        @Column(name = "key", isId = true)
        public String key;
        @Column(name = "value")
        public String value;

        public MetaData(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public MetaData() {
        }
    }
}
