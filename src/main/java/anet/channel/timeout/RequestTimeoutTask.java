/*
 * Finishes a request as timed out when this runnable fires and nothing else has finished it yet.
 * Whichever side first flips the context's done flag wins, so the request is never finished twice.
 * The statistics object has its own flag, so it gets timeout values only if nobody has marked it
 * already. The task is cancelled and the callback gets a -202 finish event in either case.
 */
package anet.channel.timeout;

import anet.channel.appmonitor.AppMonitor;
import anet.channel.statist.ExceptionStatistic;
import anet.channel.statist.RequestStatistic;
import anet.channel.util.ALog;
import anet.channel.util.ErrorConstant;

import anetwork.channel.aidl.DefaultFinishEvent;

class RequestTimeoutTask implements Runnable {
    final UnifiedTask unifiedTask;

    RequestTimeoutTask(UnifiedTask unifiedTask) {
        this.unifiedTask = unifiedTask;
    }

    @Override
    public void run() {
        if (this.unifiedTask.context.isDone.compareAndSet(false, true)) {
            RequestStatistic rs = this.unifiedTask.context.config.rs;
            // Flipped apart from the context flag, so statistics another path already recorded are
            // not overwritten with the timeout code.
            if (rs.isDone.compareAndSet(false, true)) {
                rs.statusCode = -202;
                rs.msg = ErrorConstant.getErrMsg(-202);
                rs.rspEnd = System.currentTimeMillis();
                ALog.e("anet.UnifiedRequestTask", "task time out", this.unifiedTask.context.seqNum, "rs", rs);
                AppMonitor.getInstance().commitStat(new ExceptionStatistic(-202, null, rs, null));
            }
            this.unifiedTask.context.cancelTask();
            this.unifiedTask.context.callback.onFinish(new DefaultFinishEvent(-202, null, this.unifiedTask.context.config.getRequest()));
        }
    }
}
