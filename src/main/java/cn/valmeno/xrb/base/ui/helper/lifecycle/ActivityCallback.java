/*
 * Declares a pair of callbacks for an activity being shown or hidden.
 */
package cn.valmeno.xrb.base.ui.helper.lifecycle;

public interface ActivityCallback {
    void onShow();
    void onHide();
}
