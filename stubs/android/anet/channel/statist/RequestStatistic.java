// Stand-in for the network SDK's request statistic (anet, not served by any registry).
package anet.channel.statist;

import java.util.concurrent.atomic.AtomicBoolean;

public class RequestStatistic {
    public final AtomicBoolean isDone = new AtomicBoolean(false);
    public int statusCode;
    public String msg;
    public long rspEnd;

    @Override
    public String toString() {
        return "RequestStatistic{statusCode=" + statusCode + ", msg=" + msg + ", rspEnd=" + rspEnd + "}";
    }
}
