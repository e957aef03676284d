// Stand-in for the network SDK's statistics monitor (anet, not served by any registry): committed
// statistics are logged on this machine and sent nowhere.
package anet.channel.appmonitor;

import android.util.Log;

public class AppMonitor {
    private static final AppMonitor INSTANCE = new AppMonitor();

    public static AppMonitor getInstance() {
        return INSTANCE;
    }

    public void commitStat(Object stat) {
        Log.i("anet.AppMonitor", "commitStat " + stat);
    }
}
