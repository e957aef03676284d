package cn.valmeno.xrb.base.service;

import org.greenrobot.eventbus.EventBus;

/**
 * Makes the event bus of one service token (each token's EventBusService has its own bus).
 */
public final class AppEventBus {

    private AppEventBus() {
    }

    public static EventBus create() {
        return EventBus.builder()
                .logNoSubscriberMessages(false)
                .sendNoSubscriberEvent(false)
                .build();
    }
}
