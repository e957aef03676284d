/*
 * Runs the logout confirmation screen, where a throttled tap on the confirm row either blocks the
 * user or starts the code request. If the facade's isBoardEmpty reports false, a one-button notice
 * that cannot be dismissed is shown and tracking is marked unconfirmed. Otherwise requestLogout
 * shows a loading tip dialog, marks tracking confirmed and subscribes to obtainDeleteSmsCode. On
 * success it opens LogoutVerificationCodeFragment with the account's mobile number, and the
 * loading dialog is closed on error or completion. The facade is built lazily from mLander.tag,
 * and tipDialog is the state that the request callbacks share.
 */
package cn.valmeno.xrb.mine.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.ErrorCodeService
import cn.valmeno.xrb.base.ui.fragment.KBQMUILoginFragment
import cn.valmeno.xrb.base.ui.widget.dialog.OneBtnConfirmPopupView
import cn.valmeno.xrb.base.ui.widget.dialog.TipDialogHelper
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.mine.R
import cn.valmeno.xrb.mine.facade.LogoutFacade
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import im.valmeno.xrb.http.BaseRes
import io.reactivex.functions.Consumer
import io.reactivex.observers.DisposableObserver

/**
 * 注销确认页面
 *
 */
class LogoutConfirmFragment : KBQMUILoginFragment() {
    /**
     * Built on first access, so mLander.tag is read then, not when the fragment is constructed.
     */
    private val facade: LogoutFacade by lazy {
        LogoutFacade(mLander.tag)
    }
    private lateinit var mTopBar: QMUITopBarLayout
    /**
     * Stays null until requestLogout runs, which is why the callbacks use safe calls on it.
     */
    private var tipDialog: QMUITipDialog? = null

    override fun onCreateView(): View {
        val rootView = LayoutInflater.from(context).inflate(R.layout.mine_fragment_logout_confirm, null)
        initTopBar(rootView)
        setThrottledClickListener(rootView.findViewById(R.id.ll_confirm), Consumer<Any> {
            if (!facade.isBoardEmpty()) {
                showBoundBoardsDialog()
                // The blocked path records false, and requestLogout records true, so the flag
                // reflects the last attempt.
                facade.setTrackingConfirmed(false)
                return@Consumer
            }

            requestLogout()
        })

        return rootView
    }

    override fun parseArguments(arguments: Bundle?) {
        super.parseArguments(arguments)
        QMUIStatusBarHelper.setStatusBarLightMode(getBaseFragmentActivity())
    }

    private fun requestLogout() {
        // Uses an empty message, so the dialog shows only the loading state.
        tipDialog = TipDialogHelper.createTipDialog(getBaseFragmentActivity(), "")
        tipDialog?.show()
        facade.setTrackingConfirmed(true)
        // The subscription is passed to addDisposable, so its lifetime is tied to the fragment's
        // disposable handling.
        addDisposable(facade.obtainDeleteSmsCode().toObservable().subscribeWith(object : DisposableObserver<BaseRes<Any>>() {
            override fun onNext(res: BaseRes<Any>) {
                // Falls back to an empty string when the account info or its mobile is null, so
                // the next screen still opens.
                val mobile = facade.getAccountInfo()?.mobile ?: ""
                // The loading dialog is not dismissed here; onComplete or onError closes it.
                startFragment(LogoutVerificationCodeFragment.newInstance(mobile))
            }

            override fun onError(e: Throwable) {
                tipDialog?.dismiss()
                // ErrorCodeService, looked up through ServiceRouter, turns the throwable into the
                // message shown.
                ToastHelper.showError(
                    getBaseFragmentActivity(), ServiceRouter.getService(ErrorCodeService::class.java).getErrorMessage(e)
                )
            }

            override fun onComplete() {
                tipDialog?.dismiss()
            }
        }))
    }

    private fun showBoundBoardsDialog() {
        val oneBtnConfirmPopupView = OneBtnConfirmPopupView(getBaseFragmentActivity())
        // The confirm callback does nothing, so tapping the button adds no action beyond the
        // popup's own handling.
        oneBtnConfirmPopupView.setListener(NoOpConfirmListener.instance)
        oneBtnConfirmPopupView.setTitle("提示")
        oneBtnConfirmPopupView.setContent("检测到帐号还关联着看板，请删除或退出这些看板后再进行操作")
        oneBtnConfirmPopupView.setButtonText(getString(R.string.kb_common_ok))
        val builder = XPopup.Builder(getBaseFragmentActivity())
        // Outside taps and the back key are disabled, so the button is the only way out of the
        // notice.
        builder.dismissOnTouchOutside(false).dismissOnBackPressed(false)
            .asCustom(oneBtnConfirmPopupView)
        // The popup view itself is shown; the builder's return value is not kept.
        oneBtnConfirmPopupView.show()
    }

    private fun initTopBar(rootView: View) {
        mTopBar = rootView.findViewById(R.id.topbar)
        mTopBar.setTitle(R.string.mine_logout_page_title)
        mTopBar.setBackgroundColor(ContextCompat.getColor(getBaseFragmentActivity(), android.R.color.white))

        setThrottledClickListener(mTopBar.addLeftBackImageButton(), Consumer<Any> {
            popBackStack()
        })
    }

    /**
     * Stateless, so a single shared instance serves every dialog.
     */
    private class NoOpConfirmListener : OnConfirmListener {
        override fun onConfirm() {
        }

        companion object {
            val instance: NoOpConfirmListener = NoOpConfirmListener()
        }
    }

    companion object {
        fun newInstance(): LogoutConfirmFragment {
            val fragment = LogoutConfirmFragment()
            // Every instance gets an empty arguments Bundle rather than null.
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
