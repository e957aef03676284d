// Stand-in for XPopup's PopupInfo (com.lxj:xpopup, not served): the options of one popup.
package com.lxj.xpopup.core;

import com.lxj.xpopup.animator.PopupAnimator;

public class PopupInfo {
    public Boolean isDismissOnBackPressed = true;
    public Boolean isDismissOnTouchOutside = true;
    public Boolean autoOpenSoftInput = false;
    /** Whether a popup's own buttons close it after they act. */
    public boolean autoDismiss = true;
    public PopupAnimator customAnimator;
}
