/*
 * Shows a grid of board theme colors, previews the tapped color as a gradient on the top bar, and
 * saves the chosen color through SelectBoardThemeFacade before closing. The facade gets the board
 * id and current color in preInit; loadThemes then uses that color to preselect a grid item. Its
 * result also drives the offline hint and the Complete button. Paid colors are blocked behind a
 * pay banner unless the facade reports theme colors as enabled.
 */
package cn.valmeno.xrb.board.ui.activity

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.KVService
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.helper.PayBannerPopupHelper
import cn.valmeno.xrb.base.ui.widget.decoration.GridSpacingItemDecoration
import cn.valmeno.xrb.board.sdk.model.BoardThemeDTO
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.BoardThemeColorAdapter
import cn.valmeno.xrb.board.ui.facade.BaseObserver
import cn.valmeno.xrb.board.ui.facade.SelectBoardThemeFacade
import com.alibaba.android.arouter.facade.annotation.Route
import im.valmeno.xrb.PayFeatures
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

@Route(path = "/board/detail/board/select/theme/index")
class SelectBoardThemeActivity : BoardUIActivity() {

    /**
     * 颜色列表
     */
    private lateinit var recyclerView: RecyclerView

    private lateinit var boardThemeColorAdapter: BoardThemeColorAdapter

    private lateinit var rightTextButton: Button

    /**
     * Built lazily from lander.tag. It holds boardId and themeIndex, which preInit fills in and
     * which the click handler and loadThemes read later.
     */
    private val mFacade: SelectBoardThemeFacade by lazy {
        SelectBoardThemeFacade(lander.tag)
    }

    override fun getPageTitle(): String {
        return "主题色"
    }

    override fun preInit() {
        super.preInit()
        //设置看板id
        mFacade.boardId = boardId
        //设置当前主题色
        mFacade.themeIndex = themeColor
    }

    override fun initListener() {

        boardThemeColorAdapter = BoardThemeColorAdapter()
        // Tapping the item that is already selected does nothing. Any other tap either opens the
        // pay banner or becomes the new selection and updates the preview.
        boardThemeColorAdapter.setOnItemClickListener { _, _, position ->
            if (boardThemeColorAdapter.chooseColor != position) {
                val dto = boardThemeColorAdapter.getItem(position)
                // A paid color is blocked only if it differs from the board's saved color and the
                // facade says theme colors are not enabled. The board's current paid color can
                // still be reselected.
                if (dto.color != mFacade.themeIndex
                    && dto.isPay
                    && !mFacade.isThemeColorEnabled()
                ) {
                    PayBannerPopupHelper.showPayBanner(
                        this@SelectBoardThemeActivity,
                        mFacade.serviceToken,
                        PayFeatures.KANBAN_THEME_COLOR
                    )
                    // Returns before chooseColor changes, so the earlier selection and preview
                    // stay as they were.
                    return@setOnItemClickListener
                }
                boardThemeColorAdapter.chooseColor = position
                // The whole list is refreshed so the old and the new selected cells both redraw.
                boardThemeColorAdapter.notifyDataSetChanged()
                val colorWithAlpha = ColorUtil.opaqueColor(dto.color)
                // An existing gradient is reused by replacing its two stops, from the color at 0.8
                // alpha to the opaque color. The first pick creates a gradient and sets it on the
                // top bar.
                background?.let {
                    it.colors = intArrayOf(
                        ColorUtil.withAlpha(colorWithAlpha, 0.8F),
                        ColorUtil.opaqueColor(colorWithAlpha)
                    )
                } ?: run {
                    background = ColorUtil.createGradient(colorWithAlpha)
                    topBar.background = background
                }
                // Any accepted pick enables Complete, even if loadThemes disabled it because the
                // saved color was not in the list.
                applyRightButtonState(true)
                QtLog.logError("透明度函数换算：$colorWithAlpha")
            }
        }
        recyclerView.layoutManager = GridLayoutManager(this, computeSpanCount(this))
        // Stops spacing decorations from piling up if this setup runs again on the same
        // RecyclerView.
        if (recyclerView.itemDecorationCount == 0) {
            val builder = GridSpacingItemDecoration.builder()
            builder.setHorizontalSpacing(DensityUtils.dp2px(this, 16F))
            builder.setVerticalSpacing(DensityUtils.dp2px(this, 16F))
            builder.setIncludeEdge(false)
            recyclerView.addItemDecoration(builder.build())
        }
        recyclerView.adapter = boardThemeColorAdapter
    }

    override fun getThemeColor2(): Int {
        return themeColor
    }

    /**
     * 初始化控件
     */
    override fun initData() {
        super.initData()
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.setHasFixedSize(true)
    }

    override fun initTopBar() {
        super.initTopBar()
        rightTextButton = topBar.addRightTextButton(R.string.kb_common_complete, R.id.top_right_btn_ok)
        setThrottledClickListener(rightTextButton, Consumer<Any> {
            // Saves the item at chooseColor. Complete stays disabled while no item is selected,
            // unless a color has been tapped.
            boardThemeColorAdapter.getItem(boardThemeColorAdapter.chooseColor)?.let { saveTheme(it) }
        })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Assumes initListener has already installed a GridLayoutManager. Only the column count is
        // updated on rotation.
        val layoutManager = recyclerView.layoutManager as GridLayoutManager
        layoutManager.spanCount = computeSpanCount(this)
        boardThemeColorAdapter.notifyDataSetChanged()
    }

    /**
     * 初始化数据源
     */
    override fun afterInit() {
        super.afterInit()
        loadThemes()
    }

    override fun isWindowTranslucent(): Int {
        return R.layout.activity_board_theme
    }

    private fun loadThemes() {
        mFacade.fetchBoardThemes().subscribe(object : BaseObserver<List<BoardThemeDTO>>() {

            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                addDisposable(d)
            }

            override fun onNext(data: List<BoardThemeDTO>) {
                // indexOfFirst gives -1 when the board's saved color is not in the fetched list.
                // In that case nothing is preselected, Complete is disabled and the offline hint
                // is shown.
                val themeIndex = data.indexOfFirst { it.color == mFacade.themeIndex }
                // The selection is set before setList, so the first bind already marks the
                // selected cell.
                boardThemeColorAdapter.chooseColor = themeIndex
                applyRightButtonState(themeIndex != -1)
                findViewById<TextView>(R.id.tv_theme_offline_hint).visibility =
                    if (themeIndex != -1) View.GONE else View.VISIBLE
                boardThemeColorAdapter.setList(data)
            }
        })
    }

    /**
     * 设置右侧按钮颜色以及是否可以点击
     */
    private fun applyRightButtonState(enabled: Boolean) {
        if (enabled) {
            rightTextButton.setTextColor(Color.WHITE)
            rightTextButton.isEnabled = true
        } else {
            rightTextButton.setTextColor(ContextCompat.getColor(this, R.color.white_color_45))
            rightTextButton.isEnabled = false
        }
    }

    /**
     * 保存主题色
     */
    private fun saveTheme(theme: BoardThemeDTO) {
        mFacade.updateBoardThemeColor(theme).subscribe(object : BaseObserver<Boolean>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                addDisposable(d)
            }

            override fun onNext(data: Boolean) {
                // The screen closes only when a value arrives. Without one it stays open so the
                // user can retry.
                finish()
            }
        })
    }

    companion object {
        /**
         * Phones get 6 columns and tablets in portrait get 9. Tablets in landscape read
         * landscapeThemeSquareCount from the KV service: a value of 12 gives 12 columns, while a
         * missing value or 0 falls back to 9.
         */
        private fun computeSpanCount(context: Context): Int {
            return if (DeviceUtils.isTablet(context)) {
                if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    9
                } else {
                    val squareCount = ServiceRouter.getService(KVService::class.java)["landscapeThemeSquareCount"]
                    if (squareCount == null || squareCount.toInt() <= 0) 9 else squareCount.toInt()
                }
            } else
                6
        }
    }
}
