package cn.valmeno.xrb.login.service;

import android.content.Context;

import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.DBService;
import cn.valmeno.xrb.login.sdk.LoginService;
import cn.valmeno.xrb.login.service.model.local.LoginRecord;
import cn.valmeno.xrb.login.service.model.local.LoginRecordDao;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.model.Token;

import im.valmeno.dbmanager.ex.DbException;

@Route(path = "/login_service/login")
public class LoginServiceImpl implements LoginService {

    @Override
    public void init(Token token) {
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public String getLastLoginAccountId() {
        LoginRecordDao loginRecordDao = new LoginRecordDao(ServiceRouter.getService(DBService.class).getDbManager());
        try {
            LoginRecord record = loginRecordDao.findLastLoginRecord();
            return record == null ? null : record.getAccountId();
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }
}
