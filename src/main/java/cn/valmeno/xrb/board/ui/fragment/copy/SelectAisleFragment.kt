/*
 * Lists the aisles of one board so the user can pick the target aisle when copying a card. The
 * board id arrives as the "kanbanId" argument, and the aisles load lazily from a CopyCardFacade
 * that is shared across the activity. Tapping an aisle writes its id and name into the facade's
 * target and returns to CopyCardHomeFragment. initViews must run before initData, which uses
 * mTopBar and mRecyclerView, and parseArguments and initData must run before onLazyLoad, which
 * needs kanbanId and mAdapter.
 */
package cn.valmeno.xrb.board.ui.fragment.copy

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.ui.fragment.KBQMUILoginFragment
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.widget.decoration.LinearSpacingItemDecoration
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.CopyItemAdapter
import cn.valmeno.xrb.board.ui.facade.CopyCardFacade
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUILoadingView
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * 复制任务卡-选择目标泳道页面
 */
class SelectAisleFragment : KBQMUILoginFragment() {
    private lateinit var mTopBar: QMUITopBarLayout
    private lateinit var leftBackImageButton: QMUIAlphaImageButton
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: CopyItemAdapter

    /**
     * 看板ID（泳道所属看板）
     */
    private lateinit var kanbanId: String

    override fun getLayoutId(): Int {
        return R.layout.fragment_copy_card
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        // The fragment is the lifecycle owner, and each emitted list replaces the adapter's whole
        // content.
        mCardFacade.obtainAislesByBoardId(kanbanId).observe(this, Observer {
            mAdapter.setList(it)
        })
    }

    override fun initData() {
        super.initData()
        // The top bar takes a gradient built from the theme color of the card being copied.
        mTopBar.background = ColorUtil.createGradient(mCardFacade.currentCardInfo.themeColor)
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(baseFragmentActivity)
        // This check keeps a second initData call on the same RecyclerView from stacking another
        // decoration, which would double the spacing. Items get 12dp between them and none at the
        // outer edges.
        if (mRecyclerView.itemDecorationCount == 0) {
            val builder = LinearSpacingItemDecoration.builder()
            builder.setSpacing(DensityUtils.dp2px(baseFragmentActivity, 12f))
            builder.setOrientation(LinearLayout.VERTICAL)
            builder.setIncludeEdge(false)
            mRecyclerView.addItemDecoration(builder.build())
        }
        mAdapter = CopyItemAdapter()
        mAdapter.setOnItemClickListener(OnItemClickListener { _, _, pos ->
            selectAisle(pos)
        })
        mRecyclerView.adapter = mAdapter
    }

    override fun initViews(rootView: View?) {
        super.initViews(rootView)
        mTopBar = findView(rootView, R.id.topbar)
        mTopBar.setTitle(getString(R.string.card_copy_select_aisle_title))
        leftBackImageButton = mTopBar.addLeftBackImageButton()
        // -0x1 is the ARGB int 0xFFFFFFFF, an opaque white tint.
        leftBackImageButton.setColorFilter(-0x1)
        leftBackImageButton.setOnClickListener {
            popBackStack()
        }
        val llContent: LinearLayout = findView(rootView, R.id.ll_content)
        mRecyclerView = findView(rootView, R.id.recyclerView)
        val loadingView: QMUILoadingView = findView(rootView, R.id.cpb_loading)
    }

    override fun parseArguments(bundle: Bundle?) {
        super.parseArguments(bundle)
        // If the argument is missing, the Elvis branch pops this fragment and returns early, so
        // kanbanId stays unassigned.
        kanbanId = bundle?.getString("kanbanId") ?: return popBackStack()
    }

    /**
     * The facade's target is changed only when it is non-null, but the back navigation runs in
     * either case.
     */
    private fun selectAisle(position: Int) {
        val vo = mAdapter.getItem(position)
        mCardFacade.target?.let {
            it.aisleId = vo.id
            it.aisleName = vo.leftText
        }
        popBackStack(CopyCardHomeFragment::class.java)
    }

    /**
     * 复制卡片的数据接口
     */
    private val mCardFacade: CopyCardFacade by lazy {
        // Scoping to the activity means every fragment using this provider and key gets the same
        // facade instance. The lazy delegate creates it on first access.
        ViewModelProvider(
            baseFragmentActivity,
            CopyCardFacade.ViewModeFactory(mLander.tag)
        ).get(CopyCardFacade::class.java)
    }

    companion object {
        /**
         * The "kanbanId" key must match the one parseArguments reads.
         */
        fun newInstance(kanbanId: String): SelectAisleFragment {
            val args = Bundle()
            args.putString("kanbanId", kanbanId)
            val fragment = SelectAisleFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
