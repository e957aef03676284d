/*
 * Fragment base for KBQMUIFragment screens that, during parseArguments called from onCreate, takes
 * a Lander container from its host KBQMUILoginFragmentActivity and can register itself on the
 * resolved EventBusService. onDestroy first lets the parent clear its disposables, then
 * unregisters from the EventBus. shouldInjectLander and shouldRegisterEventBus let subclasses
 * switch either step.
 */
package cn.valmeno.xrb.base.ui.fragment;

import android.os.Bundle;

import cn.valmeno.xrb.base.service.container.Lander;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.ui.activity.KBQMUILoginFragmentActivity;

import org.greenrobot.eventbus.EventBus;

public abstract class KBQMUILoginFragment extends KBQMUIFragment {
    protected Lander lander;

    @Override // cn.valmeno.xrb.base.ui.fragment.KBQMUIFragment
    protected void parseArguments(Bundle bundle) {
        super.parseArguments(bundle);
        if (shouldInjectLander()) {
            // Throws ClassCastException when the host is not a KBQMUILoginFragmentActivity, so
            // fragments placed elsewhere must turn off injection.
            this.lander = ((KBQMUILoginFragmentActivity) getActivity()).getLander();
            if (shouldRegisterEventBus()) {
                this.lander.resolve(EventBusService.class).register(this);
            }
        }
    }

    @Override // cn.valmeno.xrb.base.ui.fragment.KBQMUIFragment, androidx.fragment.app.Fragment
    public void onDestroy() {
        super.onDestroy();
        Lander lander = this.lander;
        // Null when injection was turned off, in which case there is nothing to unregister.
        if (lander != null) {
            EventBus eventBus = lander.resolve(EventBusService.class).getEventBus();
            // Unregisters only if registration happened, which by default it does not, because
            // shouldRegisterEventBus returns false.
            if (eventBus.isRegistered(this)) {
                eventBus.unregister(this);
            }
        }
    }

    public Lander getMLander() {
        return this.lander;
    }

    public boolean shouldInjectLander() {
        return true;
    }

    public boolean shouldRegisterEventBus() {
        return false;
    }
}
