// Stand-in for the network SDK's exception statistic (anet, not served by any registry).
package anet.channel.statist;

public class ExceptionStatistic {
    public final int errorCode;
    public final String errorMsg;
    public final RequestStatistic requestStatistic;
    public final Throwable throwable;

    public ExceptionStatistic(int errorCode, String errorMsg, RequestStatistic requestStatistic, Throwable throwable) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.requestStatistic = requestStatistic;
        this.throwable = throwable;
    }
}
