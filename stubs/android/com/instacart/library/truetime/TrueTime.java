// Stand-in for TrueTime (com.instacart:truetime-android, not served): the library gives the time of an NTP
// server; this replacement takes it from this machine's clock, so it is always initialized.
package com.instacart.library.truetime;

import java.util.Date;

public class TrueTime {
    public static boolean isInitialized() {
        return true;
    }

    public static Date now() {
        return new Date();
    }
}
