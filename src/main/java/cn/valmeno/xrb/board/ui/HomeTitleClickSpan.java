/*
 * Clickable text span tied to a HomeFragment: tapping the spanned text calls the fragment's
 * observeDataListing(), and drawing keeps the default ClickableSpan style, which uses the link
 * color and an underline.
 */
package cn.valmeno.xrb.board.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

class HomeTitleClickSpan extends ClickableSpan {

    final HomeFragment fragment;


    HomeTitleClickSpan(HomeFragment homeFragment) {
        fragment = homeFragment;
    }

    @Override
    public void onClick(@NonNull View widget) {
        fragment.observeDataListing();
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
    }
}
