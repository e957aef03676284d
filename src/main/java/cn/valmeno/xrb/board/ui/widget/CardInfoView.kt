/*
 * Compound card-info view that inflates its layout into itself and caches each child view in a
 * lateinit field during construction. The init block runs setupViews first, so those fields are
 * assigned before anything else can reach them, and then computes the cover width, label width and
 * avatar cap. serviceToken must be set by the caller before mDbOperationService is first read,
 * because its lazy initializer passes the token to ServiceRouter. On detach the view clears the
 * disposables held by its BaseFacade.
 */
package cn.valmeno.xrb.board.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.ui.BaseFacade
import cn.valmeno.xrb.base.ui.widget.KBUISingleFloatTextView
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.valmeno.xrb.board.service.helper.GridLayoutCalculator
import cn.valmeno.xrb.board.ui.R
import com.allen.library.SuperButton

class CardInfoView @JvmOverloads constructor(
        private val context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    lateinit var mLlCardInfoRoot: View
    lateinit var mIvCover: ImageView
    lateinit var mTvLabelText: KBUISingleFloatTextView
    lateinit var mTvCardName: TextView
    lateinit var mTvBaseInfo: TextView
    lateinit var mRecyclerView: RecyclerView
    lateinit var mLlBottomRoot: LinearLayout
    lateinit var mLlCardBelong: LinearLayout
    lateinit var mTvBoardName: TextView
    lateinit var mTvAisleName: TextView
    lateinit var mLlBtnRoot: LinearLayout
    lateinit var mBtnRecover: SuperButton
    lateinit var mBtnDelete: SuperButton

    /**
     * Nothing here assigns this field, so reading it before the caller sets it, directly or
     * through mDbOperationService, throws UninitializedPropertyAccessException.
     */
    lateinit var serviceToken: String
    var maxCoverWidth = 0
    var labelTotalWidth = 0
    var avatarMaxCount = 0
    /**
     * Because this is lazy, onDetachedFromWindow creates a BaseFacade just to clear it if nothing
     * used one earlier.
     */
    private val mBaseFacade by lazy { BaseFacade() }
    private val mDbOperationService by lazy { ServiceRouter.getService(serviceToken, BoardDbOperationService::class.java) }
    init {
        setupViews(context)
        initAttributes(context, attrs, defStyleAttr)
        maxCoverWidth = GridLayoutCalculator.getContentHeight(context)
        // Tablets use a fixed 277dp minus 20dp, while phones use the screen width minus 98dp and
        // 20dp; for example, with a 1080px width and a dp2px factor of 3, the result is 1080 - 294
        // - 60 = 726px.
        labelTotalWidth = if (DeviceUtils.isTablet(context)) {
            dpToPx(277f) - dpToPx(20f)
        } else {
            DensityUtils.getScreenSize(context).x - dpToPx(98f) - dpToPx(20f)
        }
        avatarMaxCount =  4
    }

    private fun dpToPx(dp: Float): Int {
    return DensityUtils.dp2px(context, dp)
    }

    private fun setupViews(context: Context) {
        // With this view as root and attachToRoot true, inflate returns the root, so
        // mLlCardInfoRoot is this view itself and each lookup below searches the inflated
        // children.
        mLlCardInfoRoot = LayoutInflater.from(context).inflate(R.layout.item_card_info_layout_view, this)
        mIvCover = mLlCardInfoRoot.findViewById(R.id.iv_card_cover)
        mTvLabelText = mLlCardInfoRoot.findViewById(R.id.tv_card_label)
        mTvCardName = mLlCardInfoRoot.findViewById(R.id.tv_card_name)
        mTvBaseInfo = mLlCardInfoRoot.findViewById(R.id.tv_base_info)
        mRecyclerView = mLlCardInfoRoot.findViewById(R.id.rv_avatar)
        mLlBottomRoot = mLlCardInfoRoot.findViewById(R.id.ll_bottom_root)
        mLlCardBelong = mLlCardInfoRoot.findViewById(R.id.ll_card_belong_to)
        mTvBoardName = mLlCardInfoRoot.findViewById(R.id.tv_board_name)
        mTvAisleName = mLlCardInfoRoot.findViewById(R.id.tv_aisle_name)
        mLlBtnRoot = mLlCardInfoRoot.findViewById(R.id.ll_btn_root)
        mBtnRecover = mLlCardInfoRoot.findViewById(R.id.btn_recover)
        mBtnDelete = mLlCardInfoRoot.findViewById(R.id.btn_delete)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Runs on each detach after super, tying the facade's disposables to the view's time in a
        // window.
        mBaseFacade.clearDisposables()
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {

    }


}
