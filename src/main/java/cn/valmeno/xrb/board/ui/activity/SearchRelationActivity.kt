/*
 * Lets the user search cards and boards and toggle them as relations of one card, with at most 30
 * relations. The facade is built lazily from intent extras, and the adapter reads the facade's
 * theme color. Gaining focus on the search box subscribes to debounced text changes: non-empty
 * queries run facade searches on the io scheduler, and results fill the adapter on the main
 * thread. Check-box clicks call the facade's add or remove, and footer rows expand or collapse
 * their parent's hidden children. initListener uses the views that initData assigns, so initData
 * has to run first.
 */
package cn.valmeno.xrb.board.ui.activity

import android.app.Activity
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.ui.activity.KBLoginActivity
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.widget.decoration.LinearSpacingItemDecoration
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.base.ui.widget.input.InputLimitHelper
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.ItemBoardNode
import cn.valmeno.xrb.board.ui.adapter.ItemCardNode
import cn.valmeno.xrb.board.ui.adapter.SearchRealtionAdapter
import cn.valmeno.xrb.board.ui.domain.node.RootFooterNode
import cn.valmeno.xrb.board.ui.facade.BaseObserver
import cn.valmeno.xrb.board.ui.facade.SearchRelationFacade
import cn.valmeno.xrb.board.ui.widget.SearchEditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.entity.node.NodeFooterImp
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class SearchRelationActivity: KBLoginActivity() {
    /**
     * Built on first use from the "boardId", "cardId" and "boardThemeColor" extras that start
     * writes; sortBase falls back to 0xFFD64E when no color extra is present.
     */
    private  val mFacade by lazy {
        val boardId = intent.getStringExtra("boardId")
        val cardId = intent.getStringExtra("cardId")
        SearchRelationFacade(lander.tag,boardId,cardId).apply {
            sortBase = intent.getIntExtra("boardThemeColor", 0xFFD64E)
        }
    }

    private val mAdapter: SearchRealtionAdapter by lazy {
        // Reading mFacade here means the first access to the adapter also creates the facade.
        SearchRealtionAdapter(lander.tag,mFacade.sortBase).apply {
            setOnItemChildClickListener(object :OnItemChildClickListener{
                override fun onItemChildClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    position: Int
                ) {
                    // Footer row click: expands or collapses the children held by the footer's
                    // parent node.
                    if (view.id == R.id.tv_footer_title){
                        val item = this@SearchRelationActivity.mAdapter.getItem(position)
                        if(item is RootFooterNode){
                            val childNode = item.childNode
                            // A footer at position 0 has no earlier row to be its parent, so the
                            // click is ignored.
                            val fatherNode = if(position==0) return else {
                                val cur =mAdapter.data[position] as BaseNode
                                var result :BaseNode? = null
                                // Scans upward for the nearest NodeFooterImp whose footer is this
                                // row; for a footer at 5 with its parent at 2, it checks 4, 3 and
                                // 2 and stops at 2.
                                for (index in position-1 downTo 0 ){
                                    val temp = mAdapter.data[index] as BaseNode
                                    if(temp is NodeFooterImp){
                                       val footerNode= temp.footerNode
                                        if(footerNode!= null && footerNode == cur){
                                            result = temp
                                            break
                                        }
                                    }
                                }
                                result
                            }
                            // Without a parent or hidden children there is nothing to show or
                            // hide.
                            if(fatherNode == null||childNode==null) return
                            if (item.isCollapse){
                                item.isCollapse = false
                                // Expanding appends the hidden children after the parent's current
                                // children, at index = their count.
                                mAdapter.nodeAddData(fatherNode,fatherNode.childNode?.size?:0,childNode)
                            } else{
                                // Collapsing takes the same nodes out of both the parent and the
                                // adapter list.
                                item.isCollapse = true
                                val childSize =  childNode.size
                                val headerSize = mAdapter.headerLayoutCount
                                if(fatherNode.childNode!= null){
                                    fatherNode.childNode!!.removeAll(childNode)
                                    mAdapter.data.removeAll(childNode)
                                    // The removed range is taken to end just above the footer:
                                    // with no headers, footer at 8 and 3 children, rows 5 to 7 are
                                    // removed.
                                    mAdapter.notifyItemRangeRemoved(headerSize+position-childSize,childSize)
                                }
                            }


                            //更新footer
                            val vh = adapter.recyclerView.findViewHolderForLayoutPosition(position)
                            (vh as? BaseViewHolder)?.getViewOrNull<TextView>(R.id.tv_footer_title)?.run{
                                // Label rule: a collapsed footer with 4 children reads "title(4)",
                                // a collapsed one with none shows only the title, and an expanded
                                // one shows "收起".
                                val name = if(item.isCollapse){
                                    if((item.childNode?.size?:0)>0) {
                                        "${item.title}(${item.childNode?.size})"
                                    } else {
                                        item.title
                                    }
                                } else{
                                    "收起"
                                }
                                val span: SpannableStringBuilder = SpannableStringBuilder(name)
                                // The span covers the whole label, from 0 to its length.
                                span.setSpan(UnderlineClickSpan(), 0, name.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                this.text = span
                            }
                        }
                    } else if(view.id == cn.valmeno.xrb.board.ui.R.id.check_box){
                        val data = this@SearchRelationActivity.mAdapter.getItem(position)
                        if(data is ItemCardNode){
                            val item = data
                            // The cap is only checked when checking a row; unchecking is always
                            // allowed. At 30 relations the click is refused and the row is rebound
                            // from its unchanged item.
                            if(!item.checked && mFacade.countRelations() >= 30 ){
                                ToastHelper.showWarning(this@SearchRelationActivity,"关联数量超出上限，单个卡片最多支持30个关联")
                                this@SearchRelationActivity.mAdapter.notifyItemChanged(position)
                                return
                            }
                            // The flipped state picks the call: true adds the relation, false
                            // removes it.
                            item.checked = !item.checked
                            var checked = item.checked
                            // The id must be non-null here, or the !! throws.
                            val cardId = item.cardDTO.id!!
                            var name = item.cardDTO.name
                            observeRelation(checked,cardId,"card",name)
                        } else if (data is ItemBoardNode){
                            val item = data
                            if(!item.checked && mFacade.countRelations() >= 30 ){
                                ToastHelper.showWarning(this@SearchRelationActivity,"关联数量超出上限，单个卡片最多支持30个关联")
                                this@SearchRelationActivity.mAdapter.notifyItemChanged(position)
                                return
                            }
                            item.checked = !item.checked
                            var checked = item.checked
                            val boardId = item.boardDTO.id!!
                            var name = item.boardDTO.name
                            // Boards are sent with type "kanban" and cards with type "card".
                            observeRelation(checked,boardId,"kanban",name)
                        }
                    }
                }
            })
        }
    }


    private lateinit var mRecyclerView :RecyclerView
    private lateinit var mSearchEditText: SearchEditText
    /**
     * Current search subscription, kept so a later subscription can dispose it.
     */
    private var searchDisposable: Disposable? = null


    companion object {
        /**
         * The extra keys match the ones mFacade reads; cardId is non-null here.
         */
        fun start(
            context: Activity,
            boardId: String,
            cardId: String,
            boardThemeColor: Int
        ) = context.run {
            val intent = Intent(context, SearchRelationActivity::class.java).apply {
               putExtra("boardId",boardId)
               putExtra("cardId",cardId)
               putExtra("boardThemeColor",boardThemeColor)
            }
            startActivity(intent)
        }
    }



    override fun initData() {
        initTopBar()
        mSearchEditText = findViewById(R.id.et_search)
        mRecyclerView = findViewById(R.id.recyclerView)
    }

    override fun initListener(){
        mRecyclerView.clipToPadding = false
        // Guards against adding the 12dp vertical spacing decoration twice if initListener runs
        // again.
        if (mRecyclerView.itemDecorationCount ==0) {
            val builder = LinearSpacingItemDecoration.newBuilder()
            val spacing = DensityUtils.dp2px(this@SearchRelationActivity,12f)
            builder.spacing(spacing)
            builder.orientation(1)
            builder.includeEdge(false)
            val decor = builder.build()
            mRecyclerView.addItemDecoration(decor)
        }
        mRecyclerView.layoutManager =
            LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter


        // Caps the search input at 43 characters.
        InputLimitHelper.setMaxLength(mSearchEditText.inputEditText,43)
        mSearchEditText.setHintText("输入要关联的卡片或看板")
        mSearchEditText.setCallBack(object : SearchEditText.SearchCallback {
            override fun onFocusChanged(focus: Boolean) {
                this@SearchRelationActivity.onFocusChanged(focus)
            }

            override fun onCancel() {
                // Cancelling the search empties the result list.
                clearResults()
            }

            override fun onResult(result: String) {

            }
        })
    }

    override fun isWindowTranslucent(): Int {
        // Supplies the activity_search_relation layout id to the base class.
        return cn.valmeno.xrb.board.ui.R.layout.activity_search_relation
    }

    private fun initTopBar() {
        findViewById<QMUITopBarLayout>(R.id.topbar).run {
            setTitle("关联卡片或看板")
            // The top bar uses a gradient from the theme color and a white back button that
            // finishes the activity.
            background = ColorUtil.createGradient(mFacade.sortBase)
            addLeftBackImageButton().run{
                setColorFilter(0xFFFFFFFF.toInt())
                setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View?) {
                        this@SearchRelationActivity.finish()
                    }
                })
            }
        }
    }

    private fun observeRelation(isAdd:Boolean,id:String,type:String,name:String?){
        // Picks the add or remove function by reference; both take the same id, type and name.
        val func = if(isAdd){mFacade::addCardRelation} else{mFacade::removeCardRelation}
        // The returned value is observed for this activity's lifecycle, and NoOpObserver ignores
        // what it emits.
        func(id,type,name).also { it.observe(this, NoOpObserver) }
    }

    private fun observeSearchInput() {
        val inputEditText = mSearchEditText.inputEditText
        // A query runs only after 400ms without typing, so quickly typing "ab" starts one search
        // for "ab", not one per key.
        com.jakewharton.rxbinding2.widget.RxTextView.textChanges(inputEditText).debounce(400L, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .filter(io.reactivex.functions.Predicate<CharSequence> { keyWord ->
                keyWord.isNotEmpty().also {
                    // Empty text clears the results and is not searched.
                    if(!it){
                        clearResults()
                    }
                }
            })
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .switchMap(io.reactivex.functions.Function<CharSequence, io.reactivex.ObservableSource<out List<BaseNode>>> { keyWord ->
                mFacade.searchRelations(
                    keyWord.toString()
                ).onErrorResumeNext(io.reactivex.Observable.empty<List<BaseNode>>())
            })
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<List<BaseNode>>() {
                override fun onSubscribe(d: Disposable) {
                    // Disposing the previous subscription keeps a single active search stream when
                    // focus is gained again.
                    searchDisposable?.dispose()
                    searchDisposable = d
                    addDisposable(d)
                }

                override fun onNext(result: List<BaseNode>) {
                    // An empty result clears the list and shows the "暂无匹配的结果" empty view; any
                    // other result replaces the list.
                    if(result.isEmpty()){
                        mAdapter.setList(result)
                        mAdapter.setEmptyView(createEmptyView("暂无匹配的结果"))
                    } else{
                        mAdapter.setList(result)

                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)

                }
            })
    }

    /**
     * Every focus gain starts a new subscription on the input and disposes the earlier one.
     */
    private fun onFocusChanged(focus:Boolean){
        // Losing focus leaves the current subscription running.
        if(focus){
            observeSearchInput()
        }
    }

    /**
     * Builds the empty view: the icon is hidden, the text set, and a 170dp bottom margin applied
     * when the root has margin params.
     */
    fun createEmptyView(emptyText : String): View {
        val view = layoutInflater.inflate(R.layout.empty_content_view,mRecyclerView.parent as ViewGroup,false)
        view.findViewById<ImageView>(R.id.iv_empty_icon).visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_empty_text).text = emptyText
        val params = view.findViewById<LinearLayout>(R.id.ll_empty_root).layoutParams as? ViewGroup.MarginLayoutParams
        params?.run {
            bottomMargin = DensityUtils.dp2px(this@SearchRelationActivity,170f)
        }
        return view
    }

    private fun clearResults(){
        // Removing the empty view first makes the emptied list show nothing instead of the
        // no-match message.
        if(mAdapter.hasEmptyView()){
            mAdapter.removeEmptyView()
        }
        mAdapter.setList(listOf())
    }
}
