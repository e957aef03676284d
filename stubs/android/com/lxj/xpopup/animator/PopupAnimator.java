// Stand-in for XPopup's PopupAnimator (com.lxj:xpopup, not served): animates a popup's content view in and
// out.
package com.lxj.xpopup.animator;

import android.view.View;

public abstract class PopupAnimator {
    public View targetView;

    public abstract void initAnimator();

    public abstract void animateShow();

    public abstract void animateDismiss();

    public int getDuration() {
        return 300;
    }
}
