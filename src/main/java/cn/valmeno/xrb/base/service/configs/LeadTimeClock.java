package cn.valmeno.xrb.base.service.configs;

import android.content.Context;

/**
 * How far the server's clock runs ahead of this device's (negative when behind), learnt from the
 * server's Date header or NTP; requests are signed with the corrected time.
 */
public class LeadTimeClock {

    private static volatile LeadTimeClock instance;

    private volatile long leadTime;

    public static LeadTimeClock getInstance(Context context) {
        if (instance == null) {
            synchronized (LeadTimeClock.class) {
                if (instance == null) {
                    instance = new LeadTimeClock();
                }
            }
        }
        return instance;
    }

    public void setLeadTime(long leadTime) {
        this.leadTime = leadTime;
    }

    public long getCorrectedTime() {
        return System.currentTimeMillis() + leadTime;
    }
}
