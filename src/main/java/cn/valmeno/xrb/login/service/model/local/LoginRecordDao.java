/*
 * Reads and writes LoginRecord rows through the injected DbManager. findLastLoginRecord passes
 * DbException on to its caller. findRecord and saveOrUpdate print the exception and carry on, and
 * findRecord then returns null.
 */
package cn.valmeno.xrb.login.service.model.local;

import im.valmeno.dbmanager.DbManager;
import im.valmeno.dbmanager.db.Selector;
import im.valmeno.dbmanager.ex.DbException;

public class LoginRecordDao {
    DbManager dbManager;

    public LoginRecordDao(DbManager dbManager) {
        this.dbManager = dbManager;
    }

    public LoginRecord findLastLoginRecord() throws DbException {
        Selector<LoginRecord> selector = dbManager.selector(LoginRecord.class);
        // The record returned is the first row under this ordering on loginTime.
        selector.orderBy("loginTime", true);
        LoginRecord first = selector.findFirst();
        return first;
    }

    public LoginRecord findRecord(String id) {
        LoginRecord loginRecord = null;
        try {
            Selector<LoginRecord> selector = dbManager.selector(LoginRecord.class);
            selector.where("accountId", "=", id);
            loginRecord = selector.findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return loginRecord;
    }

    public void saveOrUpdate(LoginRecord loginRecord) {
        try {
            dbManager.saveOrUpdate(loginRecord);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
