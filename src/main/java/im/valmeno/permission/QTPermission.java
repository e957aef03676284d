/*
 * Static entry point for Android runtime permission work. The static block picks one request
 * factory by SDK level, once per process: MRequest-based from Android 6.0 (M) up and
 * LRequest-based below. It also builds a DoubleChecker shared by all checks. Each public overload
 * wraps its caller (Context, Activity, framework or support Fragment) in the matching Source. That
 * Source then goes to the factory, the rationale check or PermissionSetting. hasPermissions goes
 * to the checker instead, and fragments are checked through their host activity.
 */
package im.valmeno.permission;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import im.valmeno.permission.checker.DoubleChecker;
import im.valmeno.permission.checker.PermissionChecker;
import im.valmeno.permission.setting.PermissionSetting;
import im.valmeno.permission.setting.SettingService;
import im.valmeno.permission.source.AppActivitySource;
import im.valmeno.permission.source.ContextSource;
import im.valmeno.permission.source.FragmentSource;
import im.valmeno.permission.source.Source;
import im.valmeno.permission.source.SupportFragmentSource;
import cn.valmeno.xrb.base.service.utils.QtLog;

import java.util.List;

/**
 * 权限申请的管理类
 */
public class QTPermission {

    //根据 Android 版本创建的请求工厂
    private static RequestFactory FACTORY;

    //权限校验者（采用双校验）
    private static final PermissionChecker PERMISSION_CHECKER;

    private QTPermission() {
        // 不可实例化
    }

    static {
        // The SDK level is logged before the factory is chosen, so the log shows which branch ran.
        QtLog.iTag(
            "QTPermission", String.format("执行静态代码块，当前手机系统版本号Version = %s", Build.VERSION.SDK_INT)
        );
        // The SDK level does not change at runtime, so this choice holds for every later with()
        // call. MRequestFactory carries @RequiresApi(M) and is built only on this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FACTORY = new MRequestFactory();
            QtLog.iTag("QTPermission", "执行静态代码块，创建 Android6.0 及其以上的权限请求 MRequest");
        } else {
            FACTORY = new LRequestFactory();
            QtLog.iTag("QTPermission", "执行静态代码块，创建 Android6.0 以下的权限请求 LRequest");
        }

        // Built after the factory choice and used for every hasPermissions call whatever the SDK
        // level.
        PERMISSION_CHECKER = new DoubleChecker();
    }

    /**
     * Answers through a ContextSource built from the given context.
     */
    public static boolean canNotify(@NonNull Context context) {
        return new ContextSource(context).canNotify();
    }

    // -------------------------------------------------------------------------------- //
    // --------------------------------- 有序权限请求，Start --------------------------------- //
    // -------------------------------------------------------------------------------- //

    @NonNull
    public static Request with(@NonNull Context context) {
        // Each call builds a fresh Source and a fresh Request from the factory.
        return FACTORY.create(new ContextSource(context));
    }

    @NonNull
    public static Request with(@NonNull Activity activity) {
        // Activity callers get AppActivitySource; the two Fragment overloads below differ only in
        // which Fragment type they wrap.
        return FACTORY.create(new AppActivitySource(activity));
    }

    @NonNull
    public static Request with(@NonNull android.app.Fragment fragment) {
        return FACTORY.create(new FragmentSource(fragment));
    }

    @NonNull
    public static Request with(@NonNull Fragment fragment) {
        return FACTORY.create(new SupportFragmentSource(fragment));
    }

    // -------------------------------------------------------------------------------- //
    // --------------------------------- 有序权限请求，End --------------------------------- //
    // -------------------------------------------------------------------------------- //

    // -------------------------------------------------------------------------------- //
    // ------------------------ 拒绝授权后，没有提示用户后跳转权限设置页，Start ------------------------ //
    // -------------------------------------------------------------------------------- //

    /**
     * 针对于刚才的权限列表，检测是否拥有权限被永远拒绝
     *
     * @param context     Context 对象
     * @param permissions 权限组
     * @return 是否有权限被永远拒绝
     */
    public static boolean hasAlwaysDeniedPermission(@NonNull Context context, @NonNull String... permissions) {
        // Array overloads: each wraps its caller in a Source and shares the private check below.
        return hasAlwaysDeniedPermission(new ContextSource(context), permissions);
    }

    public static boolean hasAlwaysDeniedPermission(@NonNull Activity activity, @NonNull String... permissions) {
        return hasAlwaysDeniedPermission(new AppActivitySource(activity), permissions);
    }

    public static boolean hasAlwaysDeniedPermission(@NonNull android.app.Fragment fragment, @NonNull String... permissions) {
        return hasAlwaysDeniedPermission(new FragmentSource(fragment), permissions);
    }

    public static boolean hasAlwaysDeniedPermission(@NonNull Fragment fragment, @NonNull String... permissions) {
        return hasAlwaysDeniedPermission(new SupportFragmentSource(fragment), permissions);
    }

    // 上面4个方法的真正实现，统一走此处。将  Source 和 权限组  集合传入
    private static boolean hasAlwaysDeniedPermission(@NonNull Source source, @NonNull String... permissions) {
        for (String permission : permissions) {
            // Returns true at the first permission whose Source reports that no rationale should
            // be shown, so one such permission decides the result, and an empty array gives false.
            // For {CAMERA, SMS} with rationale false only for SMS, the loop passes CAMERA and
            // returns true on SMS.
            if (!source.isShowRationalePermission(permission)) {
                // 显示后再也没有提示了
                return true;
            }
        }
        return false;
    }

    /**
     * List overloads mirror the array ones for callers that already hold the denied permissions as
     * a list.
     */
    public static boolean hasAlwaysDeniedPermission(@NonNull Context context, @NonNull List<String> deniedPermissions) {
        return hasAlwaysDeniedPermission(new ContextSource(context), deniedPermissions);
    }

    public static boolean hasAlwaysDeniedPermission(@NonNull Activity activity, @NonNull List<String> deniedPermissions) {
        return hasAlwaysDeniedPermission(new AppActivitySource(activity), deniedPermissions);
    }

    public static boolean hasAlwaysDeniedPermission(@NonNull android.app.Fragment fragment, @NonNull List<String> deniedPermissions) {
        return hasAlwaysDeniedPermission(new FragmentSource(fragment), deniedPermissions);
    }

    public static boolean hasAlwaysDeniedPermission(@NonNull Fragment fragment, @NonNull List<String> deniedPermissions) {
        return hasAlwaysDeniedPermission(new SupportFragmentSource(fragment), deniedPermissions);
    }

    // 上面4个方法的真正实现，统一走此处。将  Source 和 权限组(List)集合传入
    private static boolean hasAlwaysDeniedPermission(@NonNull Source source, @NonNull List<String> deniedPermissions) {
        for (String permission : deniedPermissions) {
            // Same rule as the array version: any permission without a rationale gives true, and
            // an empty list gives false.
            if (!source.isShowRationalePermission(permission)) {
                // 显示后再也没有提示了
                return true;
            }
        }
        return false;
    }

    @NonNull
    public static SettingService permissionSetting(@NonNull Context context) {
        // Each overload wraps its caller in a Source and returns a new PermissionSetting for it.
        return new PermissionSetting(new ContextSource(context));
    }

    @NonNull
    public static SettingService permissionSetting(@NonNull Activity activity) {
        return new PermissionSetting(new AppActivitySource(activity));
    }

    @NonNull
    public static SettingService permissionSetting(@NonNull android.app.Fragment fragment) {
        return new PermissionSetting(new FragmentSource(fragment));
    }

    @NonNull
    public static SettingService permissionSetting(@NonNull Fragment fragment) {
        return new PermissionSetting(new SupportFragmentSource(fragment));
    }

    // -------------------------------------------------------------------------------- //
    // ----------------------- 拒绝授权后，没有提示用户后跳转权限设置页，End ----------------------- //
    // -------------------------------------------------------------------------------- //

    // -------------------------------------------------------------------------------- //
    // --------------------------------- 检测权限组，Start --------------------------------- //
    // -------------------------------------------------------------------------------- //

    // Context 版本的两个重载方法
    public static boolean hasPermissions(Context context, String... permissions) {
        // Passes the whole array to the shared checker in one call.
        return PERMISSION_CHECKER.hasPermission(context, permissions);
    }

    /**
     * A single String[] argument binds to the String... overload above. This one takes several
     * groups and needs every group to pass, stopping at the first group that fails.
     */
    public static boolean hasPermissions(Context context, String[]... permissions) {
        for (String[] permission : permissions) {
            if (!PERMISSION_CHECKER.hasPermission(context, permission)) {
                return false;
            }
        }
        // Reached only when every group passed, which includes the case of no groups at all.
        return true;
    }

    // Activity 版本的两个重载方法
    public static boolean hasPermissions(Activity activity, String... permissions) {
        return PERMISSION_CHECKER.hasPermission(activity, permissions);
    }

    /**
     * Same group rule as the Context version, checked against the activity.
     */
    public static boolean hasPermissions(Activity activity, String[]... permissions) {
        for (String[] permission : permissions) {
            if (!PERMISSION_CHECKER.hasPermission(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    // Fragment 版本的两个重载方法
    public static boolean hasPermissions(android.app.Fragment fragment, String... permissions) {
        // Fragments are checked through the host activity returned by getActivity().
        return hasPermissions(fragment.getActivity(), permissions);
    }

    /**
     * Forwards the groups unchanged to the Activity group overload.
     */
    public static boolean hasPermissions(android.app.Fragment fragment, String[]... permissions) {
        return hasPermissions(fragment.getActivity(), permissions);
    }

    // Fragment support 版本的两个重载方法
    public static boolean hasPermissions(Fragment fragment, String... permissions) {
        // The support Fragment's host is still an Activity, so these calls reach the Activity
        // overloads.
        return hasPermissions(fragment.getActivity(), permissions);
    }

    public static boolean hasPermissions(Fragment fragment, String[]... permissions) {
        return hasPermissions(fragment.getActivity(), permissions);
    }

    // -------------------------------------------------------------------------------- //
    // ---------------------------------- 检测权限组，End ----------------------------------- //
    // -------------------------------------------------------------------------------- //


    //有序权限请求的工厂定义的方法
    private interface RequestFactory {
        /**
         * Builds a Request for the given Source; the implementation used is fixed once in the
         * static block.
         */
        Request create(Source source);
    }

    //M 版本的有序权限请求工厂 --- 真正的用户权限申请操作就是由 MRequest 执行
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static class MRequestFactory implements RequestFactory {
        @Override
        public Request create(Source source) {
            // Used from Android 6.0 (M) up, where dangerous permissions are granted at runtime.
            return new MRequest(source);
        }
    }

    //L 版本的有序权限请求工厂 --- 真正的用户权限申请操作就是由 LRequest 执行
    private static class LRequestFactory implements RequestFactory {
        @Override
        public Request create(Source source) {
            // Used below Android 6.0.
            return new LRequest(source);
        }
    }
}
