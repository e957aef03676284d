package im.valmeno.permission;

/**
 * 对外的 使用资源 类
 */
public final class R {

    private R() {
        // 不能够实例化
    }

    public static final class string {
        public static final int app_name = 0x7f10002b;
        public static final int permission_name_calendar = 0x7f100202;
        public static final int permission_name_camera = 0x7f100204;
        public static final int permission_name_contacts = 0x7f100205;
        public static final int permission_name_location = 0x7f100206;
        public static final int permission_name_microphone = 0x7f100207;
        public static final int permission_name_phone = 0x7f100208;
        public static final int permission_name_sensors = 0x7f100209;
        public static final int permission_name_sms = 0x7f10020a;
        public static final int permission_name_storage = 0x7f10020b;

        private string() {
        }
    }

    public static final class style {
        public static final int permission_PermissionActivity = 0x7f110341;

        private style() {
        }
    }
}
