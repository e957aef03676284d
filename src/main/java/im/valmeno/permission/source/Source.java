/*
 * Abstract origin of a permission request, giving a context, a way to start activities for a
 * result and the rationale answer; canNotify asks NotificationManagerCompat whether this app's
 * notifications are enabled.
 */
package im.valmeno.permission.source;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

/**
 * 发起权限申请的一方（Context、Activity、Fragment）
 */
public abstract class Source {

    public abstract Context getContext();

    public abstract void startActivityForResult(Intent intent, int requestCode);

    /** 被拒绝后系统是否还会再次询问；false 表示已勾选“不再询问” */
    public abstract boolean isShowRationalePermission(String permission);

    public boolean canNotify() {
        return NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
    }
}
