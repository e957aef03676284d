package cn.valmeno.xrb.base.service.service;

import com.alibaba.android.arouter.facade.template.IQtProvider;

import org.greenrobot.eventbus.EventBus;

/**
 * The event bus of one token: the router hands each token its own bus.
 */
public interface EventBusService extends IQtProvider {

    EventBus getEventBus();

    void post(Object message);

    void postSticky(Object message);

    void register(Object subscriber);

    void unregister(Object subscriber);
}
