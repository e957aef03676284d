/*
 * Shows board groups as tabs over a ViewPager, with one board-list page per group. `groups` and
 * `fragments` are parallel lists that the adapter reads directly, so every change must insert,
 * remove or swap the same index in both before `notifyDataSetChanged` and `updateTitles` run.
 * `lazyLoad` rebuilds everything from the facade's group list. It runs on the first load, on a
 * sync event, and on every `Placeholder` event after the first. The other EventBus handlers edit
 * the two lists in place for create, delete, rename, reorder and board moves into or out of the
 * "ID_NO_GROUP" page.
 */
package cn.valmeno.xrb.board.ui.fragment.group

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.fragment.KBLoginFragment
import cn.valmeno.xrb.base.ui.widget.SlidingTabLayout2
import cn.valmeno.xrb.board.sdk.event.FlagPair
import cn.valmeno.xrb.board.sdk.event.GroupMoveKanbanEvent
import cn.valmeno.xrb.board.sdk.event.KanbanGroupEvent
import cn.valmeno.xrb.board.sdk.event.Placeholder
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.activity.FragmentRootActivity
import cn.valmeno.xrb.board.ui.facade.BoardGroupFacade
import cn.valmeno.xrb.board.ui.fragment.ListFragment
import com.qmuiteam.qmui.widget.QMUILoadingView
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_CREATE
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_DELETE
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_POSITION_UPDATE
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_RENAME
import java.util.Collections
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BoardGroupHomeFragment : KBLoginFragment() {

	/**
	 * Holds references to the same `groups` and `fragments` lists, not copies, so edits made by
	 * the event handlers reach the pager once `notifyDataSetChanged` runs.
	 */
	private val adapter: BoardGroupAdapter by lazy {
		BoardGroupAdapter(childFragmentManager, groups, fragments)
	}

	private val facade: BoardGroupFacade by lazy {
		// The ViewModel is scoped to `_mActivity`, so it lives as long as that activity and not as
		// long as this fragment.
		val vmFact = BoardGroupFacade.ViewModeFactory(mLander.tag)
		ViewModelProvider(_mActivity, vmFact)[BoardGroupFacade::class.java]
	}

	// 看板分组集合
	private val groups = ArrayList<KanbanGroupDTO>()

	// 看板分组对应的Fragment集合
	private val fragments = ArrayList<KBLoginFragment>()

	// 是否忽略下次数据刷新
	private var ignoreNextReload = true

	private lateinit var contentView: ViewGroup
	private lateinit var tabRoot: ViewGroup
	private lateinit var tabLayout: SlidingTabLayout2
	private lateinit var viewPager: ViewPager
	private lateinit var loadingView: QMUILoadingView

	/**
	 * 构建Fragment列表
	 */
	private fun rebuildFragments() {
		// Rebuilds one page per group in the same order, so `fragments[i]` matches `groups[i]`;
		// passing `fragments.size` as the index appends.
		fragments.clear()
		// Set to true only when exactly one group exists.
		facade.setAddPlaceholderBoard(groups.size == 1)
		groups.forEach {
			QtLog.logError("BoardGroupHomeFragment add group fragment，${it.name}")
			addFragment(fragments.size, it.id)
		}
	}

	override fun lazyLoad() {
		// 获取看板分组数据
		facade.getAllKanbanGroups().observe(this, Observer { groupList ->
			loadingView.visibility = View.GONE
			contentView.visibility = View.VISIBLE
			groups.clear()
			groups.addAll(groupList)
			rebuildFragments()
			// Reattached after every rebuild so the pager and tabs pick up the refilled lists; the
			// tabs then reset to page 0.
			viewPager.adapter = adapter
			tabLayout.setViewPager(viewPager)
			tabLayout.onPageSelected(0)
			// With zero or one group the tab bar is hidden.
			if (groupList.size <= 1) {
				tabRoot.visibility = View.GONE
			} else {
				tabRoot.visibility = View.VISIBLE
			}
		})
	}

	override fun initListeners() {
		super.initListeners()
		// 首次加载数据后显示页面
		contentView.visibility = View.GONE
		// Keeps every group page alive instead of letting off-screen pages be destroyed.
		viewPager.offscreenPageLimit = Int.MAX_VALUE
		viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
			override fun onPageSelected(position: Int) {
				tabLayout.setTextBold(1)
			}
		})
	}

	override fun initViews(rootView: View) {
		contentView = findView(R.id.llParent) as ViewGroup
		tabRoot = findView(R.id.ll_tab_root) as ViewGroup
		tabLayout = findView(R.id.tabLayout) as SlidingTabLayout2
		viewPager = findView(R.id.viewPager) as ViewPager
		loadingView = findView(R.id.cpb_loading) as QMUILoadingView
		setThrottledClickListener(findView(R.id.iv_manager)) {
			// 进入看板分组管理
			FragmentRootActivity.startGroupManager(_mActivity)
			facade.reportCommonTrack()
		}
	}

	/**
	 * 添加看板分组对应的Fragment
	 */
	private fun addFragment(index: Int?, groupId: String) {
		// Only "ID_ALL" gets the all-boards list; every other id, "ID_NO_GROUP" included, gets a
		// plain group list.
		val fragment: ListFragment<*> = if (groupId == "ID_ALL") {
			AllGroupBoardListFragment.newInstance(groupId)
		} else {
			GroupBoardListFragment.newInstance(groupId)
		}
		// A null index appends at the end.
		if (index == null) {
			fragments.add(fragment)
		} else {
			fragments.add(index, fragment)
		}
	}

	// ========== ViewPager ==========

	inner class BoardGroupAdapter(fm: FragmentManager,
		private val datas: List<KanbanGroupDTO>,
		private val fragments: List<KBLoginFragment>
	) : FragmentStatePagerAdapter(fm) {

		private fun titleAt(pos: Int): CharSequence = datas[pos].name

		override fun getCount(): Int = fragments.size

		override fun getItem(pos: Int): Fragment = fragments[pos]

		override fun getPageTitle(pos: Int): CharSequence = titleAt(pos)

		/**
		 * Reports every page as gone, so each `notifyDataSetChanged` makes the pager fetch every
		 * page again from `fragments` after inserts, removes and swaps.
		 */
		override fun getItemPosition(obj: Any): Int {
			return PagerAdapter.POSITION_NONE
		}
	}

	// ========== 事件接收 ==========

	/**
	 * 接收看板同步通知
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onReciveBoardSyncOverEvent(event: FlagPair) {
		// A finished sync triggers a full reload.
		lazyLoad()
	}

	/**
	 * 接收看板更新通知
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onReciveBoardUpdateEvent(event: KanbanGroupEvent) {
		// A group already in `groups` is ignored.
		if (event.index == CMD_GROUP_CREATE) {
			// 添加看板分组到指定位置
			val index = groups.indexOfFirst {
				event.groupDTO.id == it.id
			}
			if (index == -1) {
				if (groups.size > 1) {
					// 在无分组之前插入
					val pos = groups.listIterator(groups.size).run {
						while (hasPrevious()) {
							if (previous().id == "ID_NO_GROUP") {
								return@run nextIndex()
							}
						}
						return@run -1
					}
					if (pos != -1) {
						groups.add(pos, event.groupDTO)
						addFragment(pos, event.groupDTO.id)
					} else {
						groups.add(event.groupDTO)
						addFragment(null, event.groupDTO.id)
					}
				} else {
					// With zero or one group there is no "ID_ALL" entry yet, so both are added at
					// the front. Example: [X] becomes [ALL, new, X].
					groups.add(0, event.groupDTO)
					// 插入看板分组从现其他组上面
					addFragment(0, event.groupDTO.id)
					// 在顶部添加"全部"组
					groups.add(0, KanbanGroupDTO.createAllGroup())
					addFragment(0, "ID_ALL")
				}
				// At least two groups exist here, so this always passes false.
				facade.setAddPlaceholderBoard(groups.size == 1)
				tabRoot.visibility = View.VISIBLE
				adapter.notifyDataSetChanged()
				// 更新标签页
				tabLayout.updateTitles()
			}
		} else if (event.index == CMD_GROUP_DELETE) {
			// 删除看板分组
			val index = groups.indexOfFirst {
				event.groupDTO.id == it.id
			}
			if (index != -1) {
				// Removes the same index from both lists to keep them aligned.
				groups.removeAt(index)
				fragments.removeAt(index)
				adapter.notifyDataSetChanged()
				tabLayout.updateTitles()
				// Two left means "ID_ALL" plus one real group, so the "all" page is dropped.
				// Example: [ALL, A, B] minus B gives [ALL, A], then [A], with the tab bar hidden.
				if (groups.size == 2) {
					val allGroupPos = groups.indexOfFirst {
						it.id == "ID_ALL"
					}
					if (allGroupPos != -1) {
						groups.removeAt(allGroupPos)
						fragments.removeAt(allGroupPos)
						facade.setAddPlaceholderBoard(groups.size == 1)
						val firstFragment = fragments.getOrNull(0)
						if (firstFragment is GroupBoardListFragment) {
							// The remaining page is reloaded directly, since no new page is
							// created for it.
							firstFragment.lazyLoad()
						}
						adapter.notifyDataSetChanged()
						tabLayout.updateTitles()
						tabRoot.visibility = View.GONE
					}
				}
			}
		} else if (event.index == CMD_GROUP_RENAME) {
			// 重命名看板分组
			val index = groups.indexOfFirst {
				event.groupDTO.id == it.id
			}
			if (index != -1) {
				// Renames the stored DTO in place; the adapter reads titles from it.
				groups[index].name = event.groupDTO.name
				adapter.notifyDataSetChanged()
				tabLayout.updateTitles()
			}
		} else if (event.index == CMD_GROUP_POSITION_UPDATE) {
			// 处理拖动事件
			val onlyGroups = groups.filter {
				it.id != "ID_ALL" && it.id != "ID_NO_GROUP"
			}.toMutableList()
			val srcPos = onlyGroups.indexOfFirst {
				event.groupDTO.id == it.id
			}
			onlyGroups[srcPos].position = event.groupDTO.position
			if (onlyGroups.size > 1) {
				// Sorts by descending `position`, so `dstPos` is the group's new rank.
				onlyGroups.sortWith(PositionComparator())
			}
			val dstPos = onlyGroups.indexOfFirst {
				event.groupDTO.id == it.id
			}
			// 处理数据变更，页面下标比分组下标大1
			if (srcPos != dstPos) {
				// 交换Fragment
				if (srcPos < dstPos) {
					// Bubbles the page forward one step at a time. Example: src 0, dst 2 swaps
					// (1,2) then (2,3), moving page 1 to page 3.
					for (i in srcPos + 1 until dstPos + 1) {
						Collections.swap(fragments, i, i + 1)
					}
				} else {
					// Bubbles backward. Example: src 2, dst 0 swaps (3,2) then (2,1), moving page
					// 3 to page 1.
					for (i in srcPos + 1 downTo dstPos + 2) {
						Collections.swap(fragments, i, i - 1)
					}
				}
				// 交换数据
				if (srcPos < dstPos) {
					// Same swaps as for `fragments`, keeping both lists aligned.
					for (i in srcPos + 1 until dstPos + 1) {
						Collections.swap(groups, i, i + 1)
					}
				} else {
					for (i in srcPos + 1 downTo dstPos + 2) {
						Collections.swap(groups, i, i - 1)
					}
				}
				// 刷新
				adapter.notifyDataSetChanged()
				tabLayout.updateTitles()
			}
		}
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
	}

	class PositionComparator<T> : Comparator<T> {
		override fun compare(o1: T, o2: T): Int {
			val pos1 = (o1 as KanbanGroupDTO).position
			val pos2 = (o2 as KanbanGroupDTO).position
			// Reversed compare gives descending order: positions 5 and 3 give -1, so 5 sorts
			// first.
			return pos2.compareTo(pos1)
		}
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onReciveGroupMoveKanbanEvent(event: GroupMoveKanbanEvent) {
		// A board left "no group" for a real group. The "ID_NO_GROUP" page is removed once the
		// facade reports no boards left in it.
		if (event.fromGroupId.isNullOrEmpty() && !event.toGroupId.isNullOrEmpty()) {
			// "未分组"中已无看板时移除该页
			facade.getNoGroupKanbans().observe(this, Observer<MutableList<BoardDTO>?> { boards ->
				if (boards.isNullOrEmpty()) {
					val noGroupIndex = groups.indexOfFirst {
						"ID_NO_GROUP" == it.id
					}
					if (noGroupIndex != -1) {
						groups.removeAt(noGroupIndex)
						fragments.removeAt(noGroupIndex)
						adapter.notifyDataSetChanged()
						tabLayout.updateTitles()
					}
				}
			})
		} else if (!event.fromGroupId.isNullOrEmpty() && event.toGroupId.isNullOrEmpty()) {
			// A board left a group for "no group". The "ID_NO_GROUP" page is appended at the end
			// if missing.
			val noGroupIndex = groups.indexOfFirst {
				"ID_NO_GROUP" == it.id
			}
			if (noGroupIndex == -1) {
				// 当前分组无"未分组"，复制到"未分组"中
				groups.add(KanbanGroupDTO.createNoGroup())
				addFragment(null, "ID_NO_GROUP")
				adapter.notifyDataSetChanged()
				tabLayout.updateTitles()
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onReciveKanbanGroupEvent(event: Placeholder) {
		// The first event is consumed without reloading; later ones reload everything.
		if (ignoreNextReload) {
			ignoreNextReload = false
		} else {
			lazyLoad()
		}
	}

	override fun getLayoutId() = R.layout.fragment_board_group_home_page

	override fun shouldRegisterEventBus() = true

	companion object Factory {
		fun create(): BoardGroupHomeFragment {
			val fragment = BoardGroupHomeFragment()
			// Attaches an empty argument Bundle.
			fragment.arguments = Bundle()
			return fragment
		}
	}

}
