package im.valmeno.permission.setting;

/**
 * 打开本应用的权限设置页
 */
public interface SettingService {

    /** 从设置页返回时以 requestCode 回到 onActivityResult */
    void execute(int requestCode);
}
