package cn.valmeno.xrb.login.ui

/**
 * How the consent popup behaves: by default it closes once the user agrees.
 */
object PermissionTipConfig {
    @JvmField
    var dismissOnConfirm = true
}
