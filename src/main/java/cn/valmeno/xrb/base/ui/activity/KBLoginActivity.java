/*
 * Makes the logged-in user's Lander available to screens built on KBUIActivity. prepareData, which
 * KBUIActivity's onCreate calls before building the UI, asks LanderService for the lander. If that
 * fails, it opens the login route, finishes this activity, posts a PageQuery event, stores a guest
 * lander and rethrows so the parent's onCreate stops. getLander repeats the lookup lazily while
 * the field is still null.
 */
package cn.valmeno.xrb.base.ui.activity;

import cn.valmeno.xrb.base.sdk.entity.PageQuery;
import cn.valmeno.xrb.base.sdk.exception.DataException;
import cn.valmeno.xrb.base.service.container.Lander;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.service.service.LanderService;
import cn.valmeno.xrb.base.service.utils.QtLog;

/**
 * 进行登录数据的获取，保证当前页面一定可以拿到登录信息
 */
public abstract class KBLoginActivity extends KBUIActivity {
    private Lander lander;

    @Override
    protected void prepareData() throws DataException {
        try {
            lander = ServiceRouter.getService(LanderService.class).getLander();
        } catch (DataException e) {
            e.printStackTrace();
            gotoLoginPage();
            lander = ServiceRouter.getService(LanderService.class).getGuestLander();
            throw e;
        }
    }

    public Lander getLander() {
        if (lander == null) {
            try {
                prepareData();
            } catch (DataException e) {
                e.printStackTrace();
            }
        }
        return lander;
    }

    protected boolean gotoLoginPage() {
        QtLog.logWarn("lander == null,goto loginActivity");
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/login/index").navigation(this);

        finish();
        ServiceRouter.getService(EventBusService.class).post(new PageQuery());
        return true;
    }
}
