/*
 * Gives QMUI fragment activities a Lander before their UI is created. onCreate resolves it through
 * LanderService. On failure it sends the user to the login route, finishes the activity, posts a
 * PageQuery event and stores a guest lander, yet super.onCreate still runs, so creation completes.
 * Subclasses can hook onPreCreate, and getLander retries the lookup while the field is still null.
 */
package cn.valmeno.xrb.base.ui.activity;

import android.os.Bundle;

import cn.valmeno.xrb.base.sdk.entity.PageQuery;
import cn.valmeno.xrb.base.sdk.exception.DataException;
import cn.valmeno.xrb.base.service.container.Lander;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.service.service.LanderService;
import cn.valmeno.xrb.base.service.utils.QtLog;

public abstract class KBQMUILoginFragmentActivity extends KBQMUIFragmentActivity {
    private Lander lander;

    /**
     * The guest lander is assigned before rethrowing, so if getGuestLander returns a value, a
     * later getLander finds the field set and does not retry.
     */
    private void initLander() throws DataException {
        try {
            lander = ServiceRouter.getService(LanderService.class).getLander();
        } catch (DataException e) {
            e.printStackTrace();
            gotoLoginPage();
            lander = ServiceRouter.getService(LanderService.class).getGuestLander();
            throw e;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onPreCreate runs before super.onCreate, so it sees the lander but no views. If
        // initLander throws, onPreCreate does not run.
        try {
            initLander();
            onPreCreate();
            super.onCreate(savedInstanceState);
        } catch (DataException e) {
            e.printStackTrace();
            // super.onCreate must run on the failure path too, because an activity whose onCreate
            // skips it throws.
            super.onCreate(savedInstanceState);
        }
    }

    protected void onPreCreate() {

    }

    public Lander getLander() {
        if (lander == null) {
            try {
                initLander();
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
