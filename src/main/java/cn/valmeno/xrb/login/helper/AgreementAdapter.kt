package cn.valmeno.xrb.login.helper

import android.view.View

/**
 * The one-click page shown when a WeChat account has no phone yet: it binds this SIM's number,
 * so it offers no other sign-in and can be closed.
 */
class AgreementAdapter : OneKeyLoginAdapter() {

    override fun getThirdLoginVisibility(): Int = View.GONE

    override fun getDialogTitle(): CharSequence = "绑定手机号"

    override fun getCloseVisibility(): Int = View.VISIBLE

    override fun getTipHintVisibility(): Int = View.VISIBLE
}
