/*
 * Single-method callback; LRequest passes it all requested names or the failing ones.
 */
package im.valmeno.permission;

import java.util.List;

/**
 * 权限申请结果的回调：授权时收到已授予的权限，拒绝时收到被拒绝的权限
 */
public interface Action {

    void onAction(List<String> permissions);
}
