/*
 * Supplies the current user's lander and a guest lander, rebuilding either on demand because both
 * are held only through weak references. The user lander comes from the most recent login record
 * and is tagged with its account id. A logout event carrying that id clears it and marks the
 * record as logged out. The constructor registers the instance on the event bus, and init(Context)
 * must run before any lander is built, because landers take that context.
 */
package cn.valmeno.xrb.login.service;

import android.content.Context;

import cn.valmeno.xrb.base.sdk.entity.PageQuery;
import cn.valmeno.xrb.base.sdk.exception.DataException;
import cn.valmeno.xrb.base.service.container.Lander;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.DBService;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.service.service.LanderService;
import cn.valmeno.xrb.login.service.model.local.LoginRecord;
import cn.valmeno.xrb.login.service.model.local.LoginRecordDao;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.model.Token;

import im.valmeno.dbmanager.ex.DbException;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/login_service/lander")
public class LanderServiceImpl implements LanderService {
    Context context;
    WeakReference<Lander> lander;
    WeakReference<Lander> guestLander;

    public LanderServiceImpl() {
        ServiceRouter.getService(EventBusService.class).register(this);
    }

    @Override
    public void init(Token token) {

    }

    @Override
    public void init(Context context) {
        this.context = context;
    }

    /**
     * Throws DataException when there is no login record, when the last record is marked logged
     * out, or when the database read fails. It is synchronized so that concurrent callers get the
     * same lander while it stays reachable.
     */
    @Override
    public synchronized Lander getLander() throws DataException {
        Lander current = null == lander ? null : lander.get();
        if (null == current) {
            DBService dbService = ServiceRouter.getService(DBService.class);
            LoginRecordDao loginRecordDao = new LoginRecordDao(dbService.getDbManager());
            try {
                LoginRecord record = loginRecordDao.findLastLoginRecord();
                if (null == record) {
                    throw new DataException("Login record not found");
                }
                if (record.isLogout()) {
                    throw new DataException("The current account has been logged out");
                }
                current = new KBLander.KBUserLander(context, record.getAccountId());
                this.lander = new WeakReference<>(current);
            } catch (DbException e) {
                throw new DataException(e);
            }
        }
        return current;
    }

    /**
     * Runs on the posting thread ahead of lower-priority subscribers, and treats the PageQuery
     * title as the account id. Events for any other account are ignored.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 9999)
    public synchronized void onLoggedOut(PageQuery query) {
        if (null != this.lander && null != this.lander.get() && this.lander.get().getTag().equals(query.getTitle())) {
            this.lander.clear();
            this.lander = null;
            DBService dbService = ServiceRouter.getService(DBService.class);
            LoginRecordDao loginRecordDao = new LoginRecordDao(dbService.getDbManager());
            LoginRecord record = loginRecordDao.findRecord(query.getTitle());
            if (null != record) {
                record.setLogout(true);
                loginRecordDao.saveOrUpdate(record);
            }
        }
    }

    /**
     * The guest lander is always tagged "guest", and a new one is built whenever the previous one
     * has been collected.
     */
    @Override
    public Lander getGuestLander() {
        Lander current = null == this.guestLander ? null : this.guestLander.get();
        if (null == current) {
            current = new KBLander.KBGuestLander(context);
            this.guestLander = new WeakReference<>(current);
        }
        return current;
    }
}
