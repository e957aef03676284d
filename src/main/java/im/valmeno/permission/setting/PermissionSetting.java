/*
 * Opens the system page of this app's details, addressed by a package URI built from the source's
 * package name, and starts it through the source with the caller's request code.
 */
package im.valmeno.permission.setting;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import im.valmeno.permission.source.Source;

/**
 * 打开系统的应用详情页，用户在那里授予被永久拒绝的权限
 */
public class PermissionSetting implements SettingService {

    private final Source source;

    public PermissionSetting(Source source) {
        this.source = source;
    }

    @Override
    public void execute(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", source.getContext().getPackageName(), null));
        source.startActivityForResult(intent, requestCode);
    }
}
