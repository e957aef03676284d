/*
 * Fragment base that, while parseArguments runs from KBUIFragment.onCreate, takes a Lander
 * container from its host KBLoginActivity and can register itself on the EventBusService resolved
 * from it. onDestroy later unregisters from that container's EventBus. Subclasses turn the two
 * steps on or off through shouldInjectLander and shouldRegisterEventBus.
 */
package cn.valmeno.xrb.base.ui.fragment;

import android.os.Bundle;

import cn.valmeno.xrb.base.service.container.Lander;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.ui.activity.KBLoginActivity;

import org.greenrobot.eventbus.EventBus;

public abstract class KBLoginFragment extends KBUIFragment {
    protected Lander lander;

    @Override // cn.valmeno.xrb.base.ui.fragment.KBUIFragment
    protected void parseArguments(Bundle bundle) {
        super.parseArguments(bundle);
        if (shouldInjectLander()) {
            // The cast throws ClassCastException when the host is not a KBLoginActivity, so a
            // subclass hosted elsewhere must return false from shouldInjectLander.
            this.lander = ((KBLoginActivity) getActivity()).getLander();
            if (shouldRegisterEventBus()) {
                this.lander.resolve(EventBusService.class).register(this);
            }
        }
    }

    @Override // cn.valmeno.xrb.base.ui.fragment.KBSupportFragment, androidx.fragment.app.Fragment
    public void onDestroy() {
        super.onDestroy();
        Lander lander = this.lander;
        // lander stays null when injection was turned off, so nothing is resolved or unregistered
        // then.
        if (lander != null) {
            EventBus eventBus = lander.resolve(EventBusService.class).getEventBus();
            // The isRegistered check limits unregister to instances that did register, which by
            // default they do not, since shouldRegisterEventBus returns false.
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
