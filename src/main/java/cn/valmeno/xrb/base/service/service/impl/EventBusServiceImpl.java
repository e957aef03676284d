/*
 * Routed wrapper around one event bus: init(Token) stores the token string and creates the bus,
 * and post, postSticky, register and unregister hand their argument straight to it. eventBus
 * starts null, so these four calls need init(Token) first; init(Context) keeps nothing.
 */
package cn.valmeno.xrb.base.service.service.impl;

import android.content.Context;

import cn.valmeno.xrb.base.service.AppEventBus;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.service.utils.QtLog;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.model.Token;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/base_service/service/eventBus")
public class EventBusServiceImpl implements EventBusService {
    String serviceToken;
    EventBus eventBus;


    @Override
    public EventBus getEventBus() {
        return eventBus;
    }

    /**
     * 普通发送
     *
     * @param message 要发送的对象
     */
    @Override
    public void post(Object message) {
        eventBus.post(message);
    }

    /**
     * 粘性发送
     *
     * @param message 要发送的对象
     */
    @Override
    public void postSticky(Object message) {
        eventBus.postSticky(message);
    }

    /**
     * 注册
     *
     * @param subscriber 订阅的对象
     */
    @Override
    public void register(Object subscriber) {
        eventBus.register(subscriber);
    }

    @Override
    public void unregister(Object subscriber) {
        eventBus.unregister(subscriber);
    }

    @Override
    public void init(Token serviceToken) {
        // Prints the token held before this call, so the first init logs null, plus the instance
        // identity to tell instances apart.
        QtLog.logWarn("serviceToken:" + this.serviceToken + "," + this);
        this.serviceToken = serviceToken.toStringToken();
        // Each init call reassigns the bus, so later posts and registrations go to whatever
        // AppEventBus.create() returned last.
        eventBus = AppEventBus.create();
    }

    @Override
    public void init(Context context) {
        //do nothing
    }
}
