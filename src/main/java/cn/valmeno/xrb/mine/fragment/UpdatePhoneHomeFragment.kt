/*
 * Shows the account's current phone number with its middle digits masked, and opens
 * UpdatePhoneInputFragment from the change button. parseArguments stores the "phoneNumber"
 * argument in the shared UpdatePhoneFacade.currentPhoneNumber, and onCreateView then loads the
 * number to display through facade.loadCurrentPhoneNumber.
 */
package cn.valmeno.xrb.mine.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.fragment.KBQMUILoginFragment
import cn.valmeno.xrb.mine.R
import cn.valmeno.xrb.mine.facade.UpdatePhoneFacade
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import io.reactivex.disposables.Disposable
import io.reactivex.Observer
import io.reactivex.functions.Consumer

class UpdatePhoneHomeFragment : KBQMUILoginFragment() {

    private lateinit var topBar: QMUITopBarLayout
    private lateinit var tvPhoneNumber: TextView

    /**
     * Built lazily on first use, which is the loadMaskedPhone call at the end of onCreateView.
     */
    private val facade: UpdatePhoneFacade by lazy { UpdatePhoneFacade(mLander.tag) }

    private fun loadMaskedPhone() {
        facade.loadCurrentPhoneNumber().subscribe(object : Observer<String> {
            // replaceRange swaps characters 3 through 6 for four asterisks, so "12345678901"
            // becomes "123****8901"; numbers shorter than 7 characters are shown unchanged.
            override fun onNext(t: String) {
                // Hide the middle four digits of the phone number
                val maskedPhoneNumber = if (t.length >= 7) t.replaceRange(3, 7, "****") else t
                tvPhoneNumber.text = maskedPhoneNumber
            }

            // A failed load shows an empty label instead of an error message.
            override fun onError(e: Throwable) {
                tvPhoneNumber.text = ""
            }

            override fun onComplete() {}

            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
            }
        })
    }

    override fun onCreateView(): View {
        val root = LayoutInflater.from(context).inflate(R.layout.mine_fragment_preview_phone, null)

        topBar = root.findViewById(R.id.topbar)
        topBar.setBackgroundColor(ContextCompat.getColor(baseFragmentActivity, R.color.app_content_bg_color))
        topBar.addLeftBackImageButton().setOnClickListener { popBackStack() }

        tvPhoneNumber = root.findViewById(R.id.tv_phone_number)
        setThrottledClickListener(root.findViewById(R.id.ll_update_phone_btn), object : Consumer<Any> {
            override fun accept(t: Any?) {
                startFragment(UpdatePhoneInputFragment.newInstance())
            }
        })

        loadMaskedPhone()
        return root
    }

    /**
     * Light status bar mode is set even when no arguments were passed; arguments without a
     * "phoneNumber" entry store null in currentPhoneNumber.
     */
    override fun parseArguments(args: Bundle?) {
        super.parseArguments(args)
        args?.let {
            UpdatePhoneFacade.currentPhoneNumber = it.getString("phoneNumber")
            QtLog.logError("phoneNumber：" + UpdatePhoneFacade.currentPhoneNumber)
        }
        QMUIStatusBarHelper.setStatusBarLightMode(baseFragmentActivity)
    }
}
