/*
 * When any permission fails the check, start hands the whole declared list to PermissionActivity,
 * which calls dispatch after the system answers; otherwise it reports at once.
 */
package im.valmeno.permission;

import im.valmeno.permission.source.Source;

/**
 * Android 6.0 及以上：缺少的权限交给 PermissionActivity 向系统申请，结果回来后再校验分发
 */
class MRequest extends LRequest {

    MRequest(Source source) {
        super(source);
    }

    @Override
    public void start() {
        if (deniedPermissions().isEmpty()) {
            dispatch();
        } else {
            PermissionActivity.request(source.getContext(), permissions.toArray(new String[0]), this);
        }
    }
}
