/*
 * Runs the first step of account logout: the user picks a reason from a list and may type a custom
 * one. The reason list is built by the facade from the array_logout_reason string resource and
 * shown through ChooseReasonAdapter. Choosing a row records it as the adapter's selectedPosition
 * and sends its reason to LogoutFacade.setTrackingId. For type -2 an empty string is sent instead
 * and the free-text field is shown. Tapping next requires a selection, checks the typed text when
 * type is -2, then opens LogoutConfirmFragment. Keyboard height changes scroll the page to the
 * bottom so the input stays in view.
 */
package cn.valmeno.xrb.mine.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.ui.fragment.KBQMUILoginFragment
import cn.valmeno.xrb.base.ui.helper.InputMethodUtil
import cn.valmeno.xrb.base.ui.helper.KeyboardUtil
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.mine.R
import cn.valmeno.xrb.mine.adapter.ChooseReasonAdapter
import cn.valmeno.xrb.mine.facade.LogoutFacade
import com.allen.library.SuperButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import io.reactivex.functions.Consumer

/**
 * 注销首页
 *
 */
class LogoutHomeFragment : KBQMUILoginFragment() {
    private val facade: LogoutFacade by lazy {
        LogoutFacade(mLander.tag)
    }

    /**
     * Assigned in setupReasonList; its selectedPosition holds the chosen row, with -1 meaning
     * none.
     */
    private lateinit var mAdapter: ChooseReasonAdapter

    private lateinit var mTopBar: QMUITopBarLayout
    private lateinit var scrollView: ScrollView
    private lateinit var rvReason: RecyclerView
    private lateinit var etLogoutReason: EditText
    private lateinit var btnNextStep: SuperButton

    /**
     * The order matters: initViews must assign the lateinit views before the setup methods touch
     * them.
     */
    override fun onCreateView(): View {
        val rootView = LayoutInflater.from(context).inflate(R.layout.mine_fragment_logout_home, null)
        initViews(rootView)
        setupTopBar()
        setupReasonList()
        setupNextButton()
        KeyboardUtil.observeKeyboard(getBaseFragmentActivity(), object : KeyboardUtil.KeyboardHeightCallback {
            override fun onHeightChanged(height: Int) {
                // Only a positive height, meaning the keyboard is showing, triggers the scroll; a
                // height of 0 is ignored.
                if (height > 0) {
                    scrollToBottom()
                }
            }
        })

        return rootView
    }

    override fun parseArguments(arguments: Bundle?) {
        super.parseArguments(arguments)
    }

    private fun setupNextButton() {
        setThrottledClickListener(btnNextStep, Consumer<Any> {
            InputMethodUtil.hideKeyboard(getBaseFragmentActivity())
            // With no row selected the tap just hides the keyboard and stays on the page.
            val vo = mAdapter.getSelectedItem() ?: return@Consumer
            // type 为 -2 时使用自行输入的原因
            if (vo.type == -2) {
                // The trim drops leading and trailing characters at or below space, so "  moving
                // away\n" becomes "moving away".
                val reasonString = etLogoutReason.text.toString().trim { it <= ' ' }
                // A 513-character reason shows the warning and stops; exactly 512 characters is
                // accepted.
                if (reasonString.length > 512) {
                    ToastHelper.showWarning(
                        getBaseFragmentActivity(), "注销原因字符长度超出限制"
                    )
                    return@Consumer
                }
                // Replaces the empty string stored when the custom row was selected.
                LogoutFacade.setTrackingId(reasonString)
            }
            startFragment(LogoutConfirmFragment.newInstance())
        })
    }

    private fun setupReasonList() {
        mAdapter = ChooseReasonAdapter()
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Next is enabled on the first row tap and is never disabled again here.
                if (!btnNextStep.isEnabled()) {
                    btnNextStep.isEnabled = true
                }
                val vo = mAdapter.getItem(position) ?: return
                val selectedPos = mAdapter.selectedPosition
                // Tapping the row that is already selected skips everything below, so the stored
                // reason is not reset.
                if (selectedPos == -1 || selectedPos != position) {
                    mAdapter.selectedPosition = position
                    // A full refresh redraws both the previously selected row and the new one.
                    adapter.notifyDataSetChanged()
                    // type 为 -2 时显示输入框，由用户自行填写原因
                    if (vo.type == -2) {
                        etLogoutReason.visibility = View.VISIBLE
                        // Cleared here; the typed text is stored only when next is tapped.
                        LogoutFacade.setTrackingId("")
                    } else {
                        // A null reason is stored as an empty string.
                        LogoutFacade.setTrackingId(vo.reason ?: "")
                        etLogoutReason.visibility = View.GONE
                    }
                }
            }
        })
        // With stackFromEnd, items are laid out from the bottom of the RecyclerView.
        rvReason.layoutManager = LinearLayoutManager(getBaseFragmentActivity()).apply { stackFromEnd = true }
        rvReason.adapter = mAdapter

        val reasonArray = resources.getStringArray(R.array.array_logout_reason)
        // The list items come from facade.buildReasonList, which is given the raw resource
        // strings.
        val data = facade.buildReasonList(reasonArray)
        mAdapter.setList(data)
    }

    private fun setupTopBar() {
        mTopBar.setTitle(R.string.mine_logout_page_title)
        mTopBar.setBackgroundColor(ContextCompat.getColor(getBaseFragmentActivity(), android.R.color.white))
        setThrottledClickListener(mTopBar.addLeftBackImageButton(), Consumer<Any> {
            popBackStack()
        })
    }

    private fun scrollToBottom() {
        // FOCUS_DOWN makes fullScroll jump to the end of the ScrollView's content.
        scrollView.fullScroll(View.FOCUS_DOWN)
    }

    override fun initViews(rootView: View) {
        mTopBar = rootView.findViewById(R.id.topbar)
        scrollView = rootView.findViewById(R.id.scrollView)
        val rlLogoutReason = rootView.findViewById<LinearLayout>(R.id.ll_logout_reason)
        rvReason = rootView.findViewById(R.id.rv_reason)
        etLogoutReason = rootView.findViewById(R.id.et_logout_reason)
        btnNextStep = rootView.findViewById(R.id.btn_next_step)
    }
}
