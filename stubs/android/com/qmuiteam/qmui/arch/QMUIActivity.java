// Stand-in for QMUI arch's QMUIActivity (com.qmuiteam:arch, not served): an AppCompatActivity whose back
// press goes through doOnBackPressed. The swipe-back gesture is not reproduced; its hooks (canDragBack,
// backViewInitOffset) are kept for subclasses.
package com.qmuiteam.qmui.arch;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

public class QMUIActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (translucentFull()) {
            QMUIStatusBarHelper.translucent(this);
        }
    }

    protected boolean canDragBack() {
        return true;
    }

    protected int backViewInitOffset() {
        return 0;
    }

    protected boolean translucentFull() {
        return false;
    }

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    protected void doOnBackPressed() {
        super.onBackPressed();
    }
}
