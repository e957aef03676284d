/*
 * View-convert callback that, when the dialog builds its view, looks up the tv_content text view
 * in the holder and sets its text to a fixed loading message.
 */
package cn.valmeno.xrb.base.ui.dialog.impl;

import android.widget.TextView;

import cn.valmeno.xrb.base.ui.R;
import cn.valmeno.xrb.base.ui.dialog.BaseDialogFragment;
import cn.valmeno.xrb.base.ui.dialog.ViewConvertListener;
import cn.valmeno.xrb.base.ui.dialog.ViewHolder;

final class DialogFactory$1 extends ViewConvertListener {

    @Override // cn.valmeno.xrb.base.ui.dialog.ViewConvertListener
    protected void convert(ViewHolder viewHolder, BaseDialogFragment baseDialogFragment) {
        ((TextView) viewHolder.getView(R.id.tv_content)).setText("Loading...");
    }
}
