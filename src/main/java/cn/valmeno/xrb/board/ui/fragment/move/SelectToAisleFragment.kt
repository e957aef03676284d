/*
 * Lists the aisles of one board so the user can pick where a card is moved. newInstance builds the
 * board id into the "kanbanId" argument. onLazyLoad then asks the activity-scoped MoveCardFacade
 * for that board's aisles and feeds them into a CopyItemAdapter. Tapping a row stores that item in
 * the facade and pops back to MoveCardHomeFragment, which reads the selection when it resumes.
 * initViews must assign the top bar and RecyclerView before initData configures them, since both
 * are lateinit.
 */
package cn.valmeno.xrb.board.ui.fragment.move

import android.graphics.Color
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
import cn.valmeno.xrb.board.ui.domain.CopyItemVO
import cn.valmeno.xrb.board.ui.facade.MoveCardFacade
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUILoadingView
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * 卡片移动 - 选择目标泳道
 */
class SelectToAisleFragment : KBQMUILoginFragment() {
    private lateinit var topBar: QMUITopBarLayout

    private lateinit var leftBackButton: QMUIAlphaImageButton

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: CopyItemAdapter
    private lateinit var kanbanId: String

    /**
     * This is the same activity-scoped lookup as in MoveCardHomeFragment, so it returns the
     * instance that screen reads its selection from.
     */
    private val facade by lazy {
        ViewModelProvider(
            baseFragmentActivity, MoveCardFacade.ViewModeFactory(lander.tag)
        ).get(MoveCardFacade::class.java)
    }

    override fun getLayoutId(): Int = R.layout.fragment_select_to_aisle

    override fun onLazyLoad() {
        super.onLazyLoad()
        // Each emitted list replaces the adapter's rows through setList.
        facade.obtainAislesByBoardId(kanbanId).observe(this, Observer<List<CopyItemVO>> {
            adapter.setList(it)
        })
    }

    override fun initData() {
        super.initData()
        // The top bar reuses the card's theme gradient, taken from card info the facade already
        // holds.
        topBar.setBackground(ColorUtil.createGradient(facade.getCurrentCardInfo().themeColor))
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(baseFragmentActivity)
        // The count check keeps a second spacing decoration from stacking onto the same
        // RecyclerView if initData runs again.
        if (recyclerView.itemDecorationCount == 0) {
            val builder = LinearSpacingItemDecoration.newBuilder()
            // Rows are separated by 12dp, converted to pixels for the current screen density.
            builder.spacing(DensityUtils.dp2px(baseFragmentActivity, 12f))
            builder.orientation(LinearLayoutManager.VERTICAL)
            builder.includeEdge(false)
            recyclerView.addItemDecoration(builder.build())
        }

        // The click listener passes the tapped row's position to selectAisle.
        adapter = CopyItemAdapter().apply {
            setOnItemClickListener(OnItemClickListener { _, _, position -> selectAisle(position) })
        }
        recyclerView.adapter = adapter
    }

    override fun initViews(view: View) {
        super.initViews(view)
        topBar = findView(view, R.id.topbar)
        topBar.setTitle(getString(R.string.card_copy_select_aisle_title))
        leftBackButton = topBar.addLeftBackImageButton()
        leftBackButton.setColorFilter(Color.WHITE)
        leftBackButton.setOnClickListener {
            popBackStack()
        }

        val rootView = findView<LinearLayout>(view, R.id.ll_content)
        recyclerView = findView(view, R.id.recyclerView)
        val loadingProgressBar = findView<QMUILoadingView>(view, R.id.cpb_loading)
    }

    override fun parseArguments(bundle: Bundle?) {
        super.parseArguments(bundle)
        // A missing bundle or key pops the screen and returns before kanbanId is assigned; an
        // empty string is still accepted.
        kanbanId = bundle?.getString("kanbanId") ?: run {
            popBackStack()
            return
        }
    }

    private fun selectAisle(position: Int) {
        // The cast relies on the adapter holding only the CopyItemVO rows supplied in onLazyLoad.
        val item = adapter.getItem(position) as CopyItemVO
        facade.setSelectedItem(item)
        // Pops straight back to MoveCardHomeFragment, whose onResume then shows the new aisle.
        popBackStack(MoveCardHomeFragment::class.java)
    }

    companion object {
        /**
         * Stores the board id under the "kanbanId" key that parseArguments reads.
         */
        fun newInstance(kanbanId: String): SelectToAisleFragment {
            val args = Bundle()
            args.putString("kanbanId", kanbanId)

            val fragment = SelectToAisleFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
