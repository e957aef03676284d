/*
 * Shows the case-selection page: a titled tab strip over a ViewPager whose pages come from a
 * CaseSelectionFacade shared at activity scope. initViews binds the views and builds the pager
 * adapter over the mutable pages list. lazyLoad then asks the facade for the listing and observes
 * its state and data. A load error swaps the spinner for the empty view, whose retry button runs
 * lazyLoad again; each data emission goes to bindPages, which refills pages and re-attaches the
 * adapter and tabs. initViews must run before any observer fires, because every callback touches
 * the lateinit views.
 */
package cn.valmeno.xrb.board.ui.fragment.template

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.ui.fragment.KBLoginFragment
import cn.valmeno.xrb.base.ui.widget.viewpager.PagerItem
import cn.valmeno.xrb.base.ui.widget.viewpager.ViewPagerAdapter
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.facade.CaseSelectionFacade
import com.flyco.tablayout.SlidingTabLayout
import com.qmuiteam.qmui.widget.QMUILoadingView
import io.reactivex.functions.Consumer

class TemplateHomeFragment : KBLoginFragment() {

    private lateinit var tabLayout: SlidingTabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var adapter: FragmentPagerAdapter
    private lateinit var contentView: ViewGroup
    private lateinit var emptyRoot: ViewGroup
    private lateinit var loadingView: QMUILoadingView

    /**
     * Scoped to the hosting activity rather than this fragment, so any fragment in the same
     * activity that requests CaseSelectionFacade this way, such as TemplateListFragment, gets the
     * same instance.
     */
    private val facade by lazy {
        ViewModelProvider(_mActivity, CaseSelectionFacade.ViewModeFactory(mLander.tag))[CaseSelectionFacade::class.java]
    }

    /**
     * Handed to ViewPagerAdapter by reference, so bindPages changes it in place and the adapter
     * sees the new pages without being rebuilt.
     */
    private val pages = mutableListOf<PagerItem>()

    companion object Factory {
        fun newInstance(): TemplateHomeFragment {
            return TemplateHomeFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun lazyLoad() {
        val listing = facade.getCaseSelection()
        // Loaded only hides the spinner, because bindPages reveals the content when data arrives;
        // on error the empty view with its retry button appears instead.
        listing.state.observe(this@TemplateHomeFragment, Observer<State> { state ->
            if (state.isLoaded) {
                loadingView.visibility = View.GONE
            } else if (state.isError) {
                loadingView.visibility = View.GONE
                emptyRoot.visibility = View.VISIBLE
            }
        })
        listing.data.observe(this@TemplateHomeFragment, Observer<List<PagerItem>> { bindPages(it) })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun getLayoutId(): Int = R.layout.fragment_template_home

    override fun initListeners() {
        super.initListeners()
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                tabLayout.setTextBold(1)
            }
        })
    }

    private fun initViews4(view: View) {
        contentView = view.findViewById(R.id.llParent)
        loadingView = view.findViewById(R.id.cpb_loading)
        viewPager = view.findViewById(R.id.viewPager)
        tabLayout = view.findViewById(R.id.tabLayout)
        adapter = ViewPagerAdapter(_mActivity, childFragmentManager, pages)
    }

    private fun initEmptyView(view: View) {
        emptyRoot = view.findViewById(R.id.empty_root)
        view.findViewById<ImageView>(R.id.iv_empty_icon)
                .setImageResource(R.drawable.icon_empty_template_preview)
        view.findViewById<TextView>(R.id.tv_empty_text).text = "内容加载失败"

        val button = view.findViewById<AppCompatButton>(R.id.btn_empty)
        button.text = "重新加载"
        button.visibility = View.VISIBLE
        // Retry: hide the empty view, show the loader and load again
        setThrottledClickListener(button, Consumer<Any> {
            emptyRoot.visibility = View.GONE
            loadingView.visibility = View.VISIBLE
            lazyLoad()
        })
    }

    private fun initTitle(view: View) {
        view.findViewById<TextView>(R.id.tv_title)
                .setText(R.string.case_selection_page_title)
    }

    override fun initViews(view: View?) {
        super.initViews(view)
        view?.let {
            initTitle(it)
            initViews4(it)
            initEmptyView(it)
        }
    }

    /**
     * Order matters: pages is refilled before the adapter is reassigned, so the ViewPager reads
     * the new count, and the tab layout is bound afterwards, so it builds its tabs from that
     * adapter.
     */
    private fun bindPages(list: List<PagerItem>) {
        contentView.visibility = View.VISIBLE
        loadingView.visibility = View.GONE
        emptyRoot.visibility = View.GONE

        pages.clear()
        pages.addAll(list)
        viewPager.adapter = adapter
        // Keeps every page alive, so with three pages a limit of 3 means no page fragment is torn
        // down while swiping; ViewPager raises values below 1 to 1.
        viewPager.offscreenPageLimit = list.size
        tabLayout.setViewPager(viewPager)
        // Marks the first tab as selected for the newly bound pager.
        tabLayout.onPageSelected(0)
    }
}
