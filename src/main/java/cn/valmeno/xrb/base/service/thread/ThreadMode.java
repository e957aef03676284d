/*
 * Thread targets that ThreadHelper.dispatch chooses between.
 */
package cn.valmeno.xrb.base.service.thread;

import androidx.annotation.Keep;

@Keep
public enum ThreadMode {
    POSTING, BACKGROUD, ASYNC, MAIN, IO, COMPU
}
