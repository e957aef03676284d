// Stand-in for the network SDK's unified request task (anet, not served by any registry): only what
// RequestTimeoutTask reads of it.
package anet.channel.timeout;

import java.util.concurrent.atomic.AtomicBoolean;

import anet.channel.statist.RequestStatistic;
import anetwork.channel.aidl.DefaultFinishEvent;

/**
 * Carries only the request context; cancelTask just raises the volatile cancelled flag, and
 * nothing in this file reads that flag or isDone.
 */
public class UnifiedTask {
    public final RequestContext context;

    public UnifiedTask(RequestContext context) {
        this.context = context;
    }

    public interface Callback {
        void onFinish(DefaultFinishEvent event);
    }

    public static class RequestConfig {
        public final RequestStatistic rs = new RequestStatistic();
        private final Object request;

        public RequestConfig(Object request) {
            this.request = request;
        }

        public Object getRequest() {
            return request;
        }
    }

    public static class RequestContext {
        public final AtomicBoolean isDone = new AtomicBoolean(false);
        public final RequestConfig config;
        public final String seqNum;
        public final Callback callback;
        public volatile boolean cancelled;

        public RequestContext(RequestConfig config, String seqNum, Callback callback) {
            this.config = config;
            this.seqNum = seqNum;
            this.callback = callback;
        }

        public void cancelTask() {
            cancelled = true;
        }
    }
}
