package cn.valmeno.xrb.base.service.service;

import com.alibaba.android.arouter.facade.template.IQtProvider;

import im.valmeno.dbmanager.DbManager;

/**
 * The database of one token ("common" or an account).
 */
public interface DBService extends IQtProvider {

    DbManager getDbManager();
}
