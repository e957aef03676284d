/*
 * Hosts the board page: a title bar with a switchable menu, and a container that shows one child
 * screen for all kanbans, archived kanbans or trash. mCurrentId names the screen showing and is
 * saved through onSaveInstanceState and restoreState. initListeners reads mCurrentId to set the
 * title and show that screen, so a restored value only takes effect if restoreState runs before
 * initListeners. Tapping the title opens a popup whose item click updates mCurrentId and the title
 * and swaps the child. Each child screen is created once per id and cached in mFragments.
 */
package cn.valmeno.xrb.board.ui

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.fragment.KBLoginFragment
import cn.valmeno.xrb.board.ui.adapter.KanbanMenuAdapter
import cn.valmeno.xrb.board.ui.domain.KanbanMenuInfo
import cn.valmeno.xrb.board.ui.fragment.ArchiveBoardListFragment
import cn.valmeno.xrb.board.ui.fragment.group.BoardGroupHomeFragment
import cn.valmeno.xrb.board.ui.fragment.group.TrashKanbanFragment
import cn.valmeno.xrb.board.ui.helper.showSwitchKanbanPopup
import com.alibaba.android.arouter.launcher.ARouter
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.popup.QMUIBasePopup

class BoardFragment : KBLoginFragment() {

    // 菜单的标题
    private lateinit var mTvTitle: TextView
    // 菜单的箭头
    private lateinit var mIvArrow: ImageView

    private var popup: QMUIBasePopup<*>? = null

    /**
     * This is a getter, not a stored value: each read builds a new adapter from
     * KanbanMenuInfo.buildAllInfo with the mCurrentId of that moment.
     */
    private val adapter: KanbanMenuAdapter
        get() {
            val data = KanbanMenuInfo.buildAllInfo(_mActivity, mCurrentId)
            return KanbanMenuAdapter(_mActivity, data)
        }

    /**
     * This is the default selection; it is also a key of mFragments and the value saved under
     * "mCurrentId".
     */
    private var mCurrentId = "kanban_group_all_kanban"

    /**
     * Filled lazily by showFragment, with one child per id; its size supplies the request code for
     * startFragmentForResult.
     */
    private val mFragments = mutableMapOf<String, me.yokeyword.fragmentation.ISupportFragment>()

    override fun getLayoutId(): Int = R.layout.fragment_board_page

    companion object {
        fun newInstance(): BoardFragment {
            val fragment = BoardFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("mCurrentId", mCurrentId)
        super.onSaveInstanceState(outState)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)

        // A null bundle or a missing key keeps the default all-kanban id.
        if (savedInstanceState != null) {
            val currentId = savedInstanceState.getString("mCurrentId")
            if (currentId != null) {
                mCurrentId = currentId
            }
        }
    }

    override fun lazyLoad() {}

    override fun initListeners() {
        super.initListeners()
        // The search icon opens the route /board/search/board/index in the host activity.
        setThrottledClickListener(findView(R.id.iv_search)) {
            ARouter
                .getInstance()
                .build("/board/search/board/index")
                .navigation(_mActivity)
        }
        setThrottledClickListener(findView(R.id.iv_plus)) {
            // 跳转到创建看板界面
            ARouter
                .getInstance()
                .build("/board/create/board/index")
                .withTransition(
                    R.anim.activity_bottom_enter,
                    R.anim.activity_no_anim
                )
                .navigation(_mActivity)
        }

        // The all-kanban id and the trash id get their own titles. Every other id shows the archive title.
        mTvTitle.text = if (mCurrentId == "kanban_group_all_kanban")
            resources.getString(R.string.board_all_kanban)
        else if (mCurrentId == "trash_kanban")
            resources.getString(R.string.board_trash)
        else
            resources.getString(R.string.board_archive_kanban)

        // Shows the child for the current or restored id.
        showFragment(mCurrentId)
    }

    override fun initViews(rootView: View) {
        mTvTitle = findView(R.id.tv_title) as TextView
        mIvArrow = findView(R.id.iv_arrow) as ImageView
        setThrottledClickListener(findView(R.id.ll_group_title)) {
            // The getter is read once, so onItemClick looks items up in the same adapter the popup
            // displays rather than in a newly built one.
            val menuAdapter = adapter
            popup = showSwitchKanbanPopup(
                _mActivity,
                anchor = mTvTitle,
                adapter = menuAdapter,
                onDismiss = {
                    mIvArrow.rotation = 0f
                },
                onItemClick = { position ->
                    popup?.dismiss()
                    val item = menuAdapter.getItem(position)
                    mCurrentId = item.id
                    mTvTitle.text = item.menuText
                    showFragment(mCurrentId)
                }
            )
            // The arrow stays flipped while the popup is open, and onDismiss turns it back to 0.
            mIvArrow.rotation = 180f
        }

        (findView(R.id.topbar) as QMUITopBarLayout).setOnClickListener {
            //mHits整体左移一位，丢弃最早的一次点击时间
            System.arraycopy(mHits, 1, mHits, 0, mHits.size - 1)
            //每点击一次，获取一次系统开机到现在的时间，赋值给mHits最后一个元素
            mHits[mHits.size - 1] = (SystemClock.uptimeMillis())
            //判断mHits[0]是否大于等于当前开机时间 - 500
            if (SystemClock.uptimeMillis() - mHits[0] <= 500) {
                QtLog.logError("--->此处执行双击事件")
                // Only the trash screen responds, by having lazyLoad called again on its cached
                // instance.
                if (mCurrentId == "trash_kanban") {
                    (mFragments[mCurrentId] as? TrashKanbanFragment)?.lazyLoad()
                }
            }
        }
    }

    /**
     * Holds the uptimes of the last two top-bar taps, oldest first, and both start at 0. For
     * example, taps at 1000 and 1400 leave {1000, 1400}, and since 1400 - 1000 = 400 is within
     * 500, the second tap counts as a double tap.
     */
    val mHits = LongArray(2)

    /**
     * 更新 fragment
     */
    private fun showFragment(id: String) {
        // This is the cached child for the id, or null the first time the id is chosen.
        val showFragment = mFragments[id]
        if (showFragment == null) {
            // Any id other than the two named ones, trash_kanban included, maps to
            // TrashKanbanFragment.
            val f = when (id) {
                "kanban_group_all_kanban" -> BoardGroupHomeFragment.create()
                "kanban_group_archive_kanban" -> ArchiveBoardListFragment.newInstance()
                else -> TrashKanbanFragment.newInstance()
            }
            mFragments[id] = f
            // The request code is the cache size minus one, so the first child created gets 0, the
            // second 1 and the third 2.
            startFragmentForResult(
                R.id.fl_container, mFragments.size - 1,
                f
            )
            startFragment(f)
        } else {
            // A cached child is started again instead of being recreated, so its state is kept.
            startFragment(showFragment)
        }
    }

}
