/*
 * Runnable that, when run, sets the home fragment's network error view to GONE, removing it from
 * layout.
 */
package cn.valmeno.xrb.board.ui;

import android.view.View;

class HideViewRunnable implements Runnable {
    final HomeFragment fragment;

    HideViewRunnable(HomeFragment homeFragment) {
        fragment = homeFragment;
    }

    @Override
    public void run() {
        fragment.networkErrorView.setVisibility(View.GONE);
    }
}
