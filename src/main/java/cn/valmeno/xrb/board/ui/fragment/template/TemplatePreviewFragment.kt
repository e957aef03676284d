/*
 * Shows a read-only, horizontally scrolling preview of one template board and lets the user create
 * a real board from it. parseArguments must run before onCreateView, because the lateinit id, name
 * and facade would throw if read unset. onCreateView builds the top bar and the list, then starts
 * loadTemplateBoard, whose result fills the adapter and, on phones, recolours and rebinds the page
 * indicator. The top bar's right button calls copyTemplateBoard, which opens the new board's
 * detail screen and then pops this fragment. Every subscription is handed to addDisposable.
 */
package cn.valmeno.xrb.board.ui.fragment.template

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.ErrorCodeService
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.fragment.KBQMUILoginFragment
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.helper.PayBannerPopupHelper
import cn.valmeno.xrb.base.ui.widget.OrientationAwareRecyclerView
import cn.valmeno.xrb.base.ui.widget.dialog.TipDialogHelper
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.base.ui.widget.indicator.RecyclerCirclePageIndicator
import cn.valmeno.xrb.base.ui.widget.recyclerviewpager.RecyclerViewPager
import cn.valmeno.xrb.board.sdk.ThemeColors
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.template.TemplateBoardAdapter
import cn.valmeno.xrb.board.ui.domain.template.TemplateBoardVO
import cn.valmeno.xrb.board.ui.facade.CaseSelectionFacade
import cn.valmeno.xrb.ma.sdk.CommonTrackService
import com.alibaba.android.arouter.launcher.ARouter
import com.qmuiteam.qmui.arch.QMUIFragment
import com.qmuiteam.qmui.widget.QMUILoadingView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import im.valmeno.xrb.ErrorCode
import im.valmeno.xrb.PayFeatures
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.subscribers.DisposableSubscriber
import java.util.concurrent.TimeUnit

/**
 * 模板预览
 */
class TemplatePreviewFragment : KBQMUILoginFragment() {

    private lateinit var topBar: QMUITopBarLayout
    private lateinit var rightTextButton: Button
    private lateinit var llContent: LinearLayout
    private lateinit var horizontalRecycler: RecyclerView
    private lateinit var adapter: TemplateBoardAdapter
    private lateinit var indicator: RecyclerCirclePageIndicator
    private lateinit var loadingView: QMUILoadingView
    private lateinit var facade: CaseSelectionFacade
    private lateinit var templateId: String
    private lateinit var templateName: String

    /**
     * Progress dialog for the copy request; each copy call replaces it, and both copy callbacks
     * dismiss whichever one is current.
     */
    var tipDialog: QMUITipDialog? = null
        private set

    /** 创建看板 */
    private fun copyTemplateBoard() {
        tipDialog = TipDialogHelper.createTipDialog(requireContext(), "")
        tipDialog?.show()

        // Navigation runs in doOnNext, ahead of the 100 ms main-thread delay, so the detail screen
        // is launched before onNext dismisses the dialog, shows the toast and pops this fragment.
        facade.applyCaseSelection(templateId)
            .doOnNext { boardDTO ->
                ARouter.getInstance()
                    .build("/board/detail/board/index")
                    .withString(ThemeColors.ExtraKeys.boardId, boardDTO.id)
                    .withInt(ThemeColors.ExtraKeys.boardThemeColor, boardDTO.themeColor)
                    .withTransition(R.anim.activity_bottom_enter, R.anim.activity_no_anim)
                    .navigation(requireContext())
            }
            .delay(100, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSubscriber<BoardDTO>() {
                override fun onNext(t: BoardDTO) {
                    tipDialog?.dismiss()
                    ToastHelper.showSuccess(
                        activity,
                        getString(R.string.board_create_page_copy_success)
                    )
                    popBackStack()
                }

                override fun onError(e: Throwable) {
                    tipDialog?.dismiss()
                    // An ACCOUNT_NOT_PAY error code opens the pay banner for the board-creation
                    // feature instead of a toast; any other error shows the service's message for
                    // that throwable.
                    if (ServiceRouter.getService(ErrorCodeService::class.java)
                            .getErrorCode(e) == ErrorCode.ACCOUNT_NOT_PAY.code
                    ) {
                        PayBannerPopupHelper.showPayBanner(
                            requireActivity(),
                            facade.getServiceTokenValue(),
                            PayFeatures.KANBAN_CREATE_COUNT
                        )
                    } else {
                        val errMsg =
                            ServiceRouter.getService(ErrorCodeService::class.java)
                                .getErrorMessage(e)
                        ToastHelper.showError(requireContext(), errMsg)
                    }
                }

                override fun onComplete() {
                }
            }).run {
                addDisposable(this)
            }
    }

    /**
     * Passing the recycler's parent with attach set to false gives the inflated view layout params
     * from that parent without adding it there; the adapter receives it as its empty view.
     */
    private fun getEmptyView(): View {
        val view = layoutInflater.inflate(
            R.layout.empty_content_view,
            horizontalRecycler.parent as ViewGroup,
            false
        )
        view.findViewById<ImageView>(R.id.iv_empty_icon)
            .setImageResource(R.drawable.icon_empty_template_preview)
        view.findViewById<TextView>(R.id.tv_empty_text).text = "内容加载失败"
        view.findViewById<AppCompatButton>(R.id.btn_empty).run {
            visibility = View.VISIBLE
            text = "重新加载"
            // The retry button runs the whole load again, which shows the spinner and registers a
            // new subscriber.
            setThrottledClickListener(this, Consumer<Any> {
                loadTemplateBoard()
            })
        }
        return view
    }

    /** 创建不同尺寸设备的recyclerView **/
    private fun createRecyclerView(): RecyclerView =
        if (DeviceUtils.isTablet(requireContext())) {
            OrientationAwareRecyclerView(requireContext())
        } else {
            RecyclerViewPager(requireContext()).apply {
                this.setSinglePageFling(true)
                this.setTriggerOffset(0.35f)
            }
        }.apply {
            val horizontalPadding = DensityUtils.dp2px(requireContext(), 21f)
            val verticalPadding = DensityUtils.dp2px(requireContext(), 4f)
            // Padding is 21 dp on the left and right, 4 dp on top and none at the bottom.
            setPadding(horizontalPadding, verticalPadding, horizontalPadding, 0)
            // Default params fill the LinearLayout it is added to, and any params already present
            // are kept.
            if (layoutParams == null) {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
            // With clipToPadding off, items still draw inside the side padding, so neighbouring
            // columns remain visible at the edges.
            clipToPadding = false
            id = R.id.board_detail_recycler
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        }

    private fun loadTemplateBoard() {
        loadingView.visibility = View.VISIBLE
        // The interval comes from device and orientation: 200 ms for a tablet in portrait, 300 ms
        // for a tablet in landscape, 100 ms for a phone. It is passed straight to
        // obtainTemplatePreview.
        val queryInterval = if (DeviceUtils.isTablet(requireContext())) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                200L
            } else {
                300L
            }
        } else {
            100L
        }
        facade.obtainTemplatePreview(templateId, queryInterval)
            .subscribeWith(object : DisposableSubscriber<TemplateBoardVO>() {
                override fun onNext(response: TemplateBoardVO) {
                    loadingView.visibility = View.GONE
                    // The "use now" button appears only after a preview has loaded, and onError
                    // hides it again, so a template that failed to load cannot be copied.
                    rightTextButton.visibility = View.VISIBLE
                    topBar.setTitle(response.name)

                    // The theme colour arrives as a number and is converted to an Int colour; the
                    // indicator uses it at 50% alpha for pages and fully opaque for the current
                    // page.
                    val color = response.theme.color.toInt()
                    adapter.setList(response.aisles)


                    if (!DeviceUtils.isTablet(requireContext())) {
                        indicator.setPageColor(ColorUtil.withAlpha(color, 0.5f))
                        indicator.setFillColor(ColorUtil.opaqueColor(color))
                        // Rebinding after the list changes lets the indicator pick up the new page
                        // count.
                        indicator.setViewPager(horizontalRecycler)
                    }
                }

                override fun onError(e: Throwable) {
                    loadingView.visibility = View.GONE
                    rightTextButton.visibility = View.GONE
                    // On failure the list shows the retry view from getEmptyView, and the error is
                    // only logged, never shown to the user.
                    adapter.setEmptyView(getEmptyView())
                    QtLog.logError("error msg ${e.localizedMessage}")
                }

                override fun onComplete() {
                }
            })
            .run {
                addDisposable(this)
            }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreateView(): View {
        // The order matters: the load callbacks use topBar, rightTextButton, adapter and
        // indicator, so both init steps must finish before loadTemplateBoard is called.
        val rootView = LayoutInflater.from(context).inflate(R.layout.fragment_template_preview, null)
        initTopBar(rootView)
        initContentViews(rootView)
        loadTemplateBoard()
        return rootView
    }

    override fun onFetchTransitionConfig(): QMUIFragment.TransitionConfig {
        return super.onFetchTransitionConfig()
    }

    private fun initContentViews(rootView: View) {
        llContent = findView(rootView, R.id.ll_content)
        indicator = findView(rootView, R.id.indicator)
        loadingView = findView(rootView, R.id.cpb_loading)
        // The recycler is built in code rather than inflated, because its class depends on the
        // device type; it is then appended to the content container.
        horizontalRecycler = createRecyclerView()
        llContent.addView(horizontalRecycler)

        adapter = TemplateBoardAdapter()
        horizontalRecycler.adapter = adapter


        // Only phones use the dot indicator. It starts with fixed colours until the loaded theme
        // colour replaces them, and tablets hide it completely.
        if (!DeviceUtils.isTablet(requireContext())) {
            indicator.visibility = View.VISIBLE
            indicator.setAllCircleIndicator(true)
            indicator.setFillColor(ColorUtil.opaqueColor(3851182))
            indicator.setPageColor(ColorUtil.opaqueColor(9851182))
            indicator.setViewPager(horizontalRecycler)
        } else {
            indicator.visibility = View.GONE
        }
    }

    override fun parseArguments(bundle: Bundle) {
        super.parseArguments(bundle)
        // A missing argument becomes an empty string, so the lateinit fields are always set once
        // this has run.
        templateId = bundle.getString(PARAM_ID, "")
        templateName = bundle.getString(PARAM_NAME, "")
        facade = CaseSelectionFacade(mLander.tag)
    }

    private fun initTopBar(rootView: View) {
        topBar = findView(rootView, R.id.topbar)
        topBar.setTitle(templateName)
        // Sets an opaque white top bar background.
        topBar.setBackgroundColor(0xFFFFFFFF.toInt())
        setThrottledClickListener(topBar.addLeftBackImageButton(), Consumer<Any> { popBackStack() })
        val rightTextButtonFg = ContextCompat.getColor(requireContext(), R.color.text_color_030E2C_85)
        rightTextButton = topBar.addRightTextButton("立即使用", R.id.top_right_btn_ok).apply {
            setTextColor(rightTextButtonFg)
        }
        // Each throttled tap starts a copy request and records the click through the tracking
        // service.
        setThrottledClickListener(rightTextButton, Consumer<Any> {
            copyTemplateBoard()
            ServiceRouter.getService(CommonTrackService::class.java).trackCopyBestKanbanClick()
        })

    }

    /**
     * Bundle keys the caller uses to pass the template id and the title shown before the preview
     * loads.
     */
    companion object {
        const val PARAM_ID = "templateId"
        const val PARAM_NAME = "templateName"
    }
}
