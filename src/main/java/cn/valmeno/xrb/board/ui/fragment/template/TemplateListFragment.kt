/*
 * Shows one tab of the case-selection pager as a grid of templates. The grid is fed either by the
 * facade's full template list or by a list built from template ids passed in the arguments.
 * parseArguments reads the ids and the all flag, lazyLoad picks the source and observes it, and
 * each emission replaces the adapter's items. Tapping an item opens the template preview with the
 * item's id and name and records a click. The column count depends on device type and orientation
 * and is recomputed on configuration changes.
 */
package cn.valmeno.xrb.board.ui.fragment.template

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.service.KVService
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.ui.widget.decoration.v2.RecyclerViewDivider
import cn.valmeno.xrb.board.ui.activity.FragmentRootActivity
import cn.valmeno.xrb.board.ui.adapter.CaseSelectionAdapter
import cn.valmeno.xrb.board.ui.facade.CaseSelectionFacade
import cn.valmeno.xrb.board.ui.fragment.ListFragment
import cn.valmeno.xrb.ma.sdk.CommonTrackService
import com.chad.library.adapter.base.listener.OnItemClickListener
import im.valmeno.xrb.http.kanban.model.TemplateClassic

class TemplateListFragment : ListFragment<CaseSelectionAdapter>() {

    /**
     * Stays null when the ids argument is absent; lazyLoad with all false then loads nothing.
     */
    private var ids: List<String>? = null
    private var all: Boolean = false

    /**
     * The owner and the factory match TemplateHomeFragment's, so both fragments get the same
     * facade instance.
     */
    private val facade by lazy {
        ViewModelProvider(_mActivity, CaseSelectionFacade.ViewModeFactory(mLander.tag))[CaseSelectionFacade::class.java]
    }

    // State changes of the full template list are ignored
    private val stateObserver = Observer<State> {}

    private fun observeTemplates() {
        facade.getAllTemplateList().apply {
            state.observe(this@TemplateListFragment, stateObserver)
            data.observe(this@TemplateListFragment, Observer<List<TemplateClassic>> { templates ->
                adapter.setList(templates)
            })
        }
    }

    private fun observeIds() {
        // For the id-based list only the data is observed, not the state.
        ids?.let { ids ->
            facade.getTemplateList(ids)
                    .data.observe(this@TemplateListFragment, Observer<List<TemplateClassic>> { templates ->
                        adapter.setList(templates)
                    })
        }
    }

    /**
     * Tablets get 15dp between columns and phones 12dp; both use 12dp between rows.
     */
    private fun createItemDecoration(): RecyclerView.ItemDecoration {
        return if (DeviceUtils.isTablet(_mActivity)) {
            RecyclerViewDivider.grid().apply {
                setWidth(dpToPx(15f))
                setHeight(dpToPx(12f))
            }.build()
        } else {
            RecyclerViewDivider.grid().apply {
                setWidth(dpToPx(12f))
                setHeight(dpToPx(12f))
            }.build()
        }
    }

    override fun parseArguments(bundle: Bundle?) {
        super.parseArguments(bundle)
        ids = bundle?.getStringArrayList("ids")
        // A missing bundle or key falls back to the id-based source.
        all = bundle?.getBoolean("isAll") ?: false
    }

    override fun isUserVisibilityRequired(): Boolean {
        return true
    }

    override fun lazyLoad() {
        if (all) {
            observeTemplates()
        } else {
            observeIds()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        (adapter.recyclerView.layoutManager as GridLayoutManager).spanCount = getSpanCount(_mActivity)
        adapter.notifyDataSetChanged()
    }

    override fun createAdapter(): CaseSelectionAdapter {
        return CaseSelectionAdapter().apply {
            setOnItemClickListener(OnItemClickListener { _, _, position ->
                val item = getItem(position)
                // Launching and tracking both run only when getItem yields a non-null item.
                item?.let {
                    launchTemplate(it)
                    ServiceRouter.getService(CommonTrackService::class.java).trackBestKanbanClick(it.name)
                }
            })
        }
    }

    private fun launchTemplate(classic: TemplateClassic) {
        val bundle = Bundle().apply {
            putString("templateId", classic.templateId)
            putString("templateName", classic.name)
        }
        FragmentRootActivity.startTemplatePreview(_mActivity, bundle)
    }

    override fun setupRecyclerView(view: RecyclerView?) {
        view?.apply {
            // The check stops a second spacing decoration from being added when setupRecyclerView
            // runs again on the same view.
            if (itemDecorationCount == 0) {
                addItemDecoration(createItemDecoration())
            }
            setHasFixedSize(true)
            // With clipping off, items scroll through the 16dp top and bottom padding and the 20dp
            // side padding instead of being cut off at its edge.
            clipToPadding = false
            val topBottom = dpToPx(16f)
            val leftRight = dpToPx(20f)
            setPadding(leftRight, topBottom, leftRight, topBottom)
            layoutManager = GridLayoutManager(_mActivity, getSpanCount(_mActivity))
        }
    }

    // Large screens: 4 columns in portrait, landscape count configurable through KVService
    private fun getSpanCount(context: Context): Int {
        return if (DeviceUtils.isTablet(context)) {
            if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 4
            else {
                // Worked cases: a tablet in portrait gives 4. A tablet in landscape gives 4 with
                // no stored value, 6 with "6", and 9 with "0" or a negative number. Any phone
                // gives 2.
                ServiceRouter.getService(KVService::class.java).get("landscapeCaseSquareCount").let {
                    when {
                        it == null -> 4
                        it.toInt() > 0 -> it.toInt()
                        else -> 9
                    }
                }
            }
        } else 2
    }
}
