package testsupport;

import app.base.router.lifecycle.core.LifecycleRouter;

import cn.valmeno.xrb.base.service.service.EventBusService;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric empties the main looper after each test. When a worker thread has just posted an
 * event to an EventBus main-thread subscriber, the poster's message goes with it while the poster
 * stays marked busy, so that bus hands no worker thread's event to the main thread again in this
 * JVM. Before each test the posters of the app's buses are set free, and the events of the test
 * before are let go.
 */
public class EventBusPosterReset implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        LifecycleRouter router = ReflectionHelpers.getStaticField(LifecycleRouter.class, "instance");
        if (router == null) return; // no app has started yet
        Map<String, Map<Class, IProvider>> providers = ReflectionHelpers.getStaticField(LifecycleRouter.class, "providers");
        List<IProvider> all = new ArrayList<>();
        synchronized (router) {
            for (Map<Class, IProvider> each : providers.values()) all.addAll(each.values());
        }
        for (IProvider provider : all) {
            if (provider instanceof EventBusService) free(((EventBusService) provider).getEventBus());
        }
    }

    private static void free(EventBus bus) {
        Object poster = bus == null ? null : ReflectionHelpers.getField(bus, "mainThreadPoster");
        if (poster == null) return;
        synchronized (poster) {
            Object queue = ReflectionHelpers.getField(poster, "queue");
            while (ReflectionHelpers.callInstanceMethod(queue, "poll") != null) {
            }
            ReflectionHelpers.setField(poster, "handlerActive", false);
        }
    }
}
