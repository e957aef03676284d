package cn.valmeno.xrb.base.ui.hook;

import androidx.annotation.Keep;

import cn.valmeno.xrb.base.ui.hook.app.AppInstance;

/**
 * 监听Application创建回调
 */
@Keep
public interface OnCreateAppListener {
    /**
     * app 创建回调。
     */
    void onCreateApp(AppInstance appInstance);

}
