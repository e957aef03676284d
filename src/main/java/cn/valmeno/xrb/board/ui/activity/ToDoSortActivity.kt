package cn.valmeno.xrb.board.ui.activity

import android.view.View
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.ui.activity.KBLoginActivity
import cn.valmeno.xrb.board.sdk.ThemeColors
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.TodoAdapter
import cn.valmeno.xrb.board.ui.adapter.listener.StringCallback
import cn.valmeno.xrb.board.ui.domain.CardComplexDetailVO
import cn.valmeno.xrb.board.ui.domain.CardTodoVO
import cn.valmeno.xrb.board.ui.facade.BaseObserver
import cn.valmeno.xrb.board.ui.facade.CardDetailFacadeV2
import cn.valmeno.xrb.board.ui.widget.AtTextWatcherModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class ToDoSortActivity : KBLoginActivity() {
    /**
     * ViewModelProvider returns the instance kept for this activity, so after a configuration
     * change these setters run again on the retained ViewModel with the same intent values.
     */
    private val facade: CardDetailFacadeV2 by lazy {

        ViewModelProvider(this, CardDetailFacadeV2.ViewModeFactory(lander!!.tag))
            .get(CardDetailFacadeV2::class.java).apply {
                // The double-bang throws if the intent carries no "cardId" extra, so callers must
                // always supply it.
                setCardId(intent.getStringExtra("cardId")!!)
                setComeFromBoardDetail(intent.getBooleanExtra("isComeFromBoardDetail", false))
                // The literal is only the fallback colour used when the intent has no theme colour
                // extra.
                setThemeColor(intent.getIntExtra(ThemeColors.ExtraKeys.boardThemeColor, 16766542))
            }
    }

    private lateinit var topBar: QMUITopBarLayout

    private lateinit var adapter: TodoAdapter

    private lateinit var recyclerView: RecyclerView

    private fun initTopBar() {
        topBar = findViewById(R.id.topbar)
        topBar.setTitle("清单排序")
        topBar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white))
        setThrottledClickListener(topBar.addLeftBackImageButton(), Consumer<Any> {
            finish()
        })
    }

    override fun afterInit() {
        super.afterInit()
        // Each emission of the local card detail replaces the whole list, and the subscription is
        // handed to addDisposable so the activity tracks it.
        facade.loadLocalDetail().subscribe(object : BaseObserver<CardComplexDetailVO>() {
            override fun onNext(cardDetailComplexDetailVO: CardComplexDetailVO) {
                val todos = cardDetailComplexDetailVO.todos
                if (todos.isNotEmpty()) {
                    recyclerView.visibility = View.VISIBLE
                    adapter.tintColor = facade.themeColor()
                    adapter.setList(todos)
                } else {
                    recyclerView.visibility = View.GONE
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
            }

            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
            }

        })
    }

    override fun initData() {
        initTopBar()
        recyclerView = findViewById(R.id.rv_todo)
        // The text watcher model gets the same card id and colour extras as the facade, plus the
        // list view itself, so recyclerView must be found before the adapter is built.
        adapter = TodoAdapter(
            AtTextWatcherModel(
                this,
                "",
                intent.getStringExtra("cardId"),
                intent.getIntExtra(ThemeColors.ExtraKeys.boardThemeColor, 16766542),
                lander!!.tag,
                recyclerView
            ),
            facade,
            activity = this
        )
    }

    override fun preInit() {
        super.preInit()
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

    override fun initListener() {
        recyclerView.clipToPadding = false
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        adapter.draggableModule.setOnItemDragListener(object : OnItemDragListener {
            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, i: Int) {
                TODO("Not yet implemented")
            }

            override fun onItemDragMoving(
                source: RecyclerView.ViewHolder,
                from: Int,
                target: RecyclerView.ViewHolder,
                to: Int
            ) {
                TODO("Not yet implemented")
            }

            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, i: Int) {
                TODO("Not yet implemented")
            }

        })

        adapter.checkListener = object : TodoAdapter.CheckClickListener {
            override fun onCheckClick(adapter: BaseQuickAdapter<*, *>, view: CompoundButton, position: Int) {
                val item = this@ToDoSortActivity.adapter.data[position] as CardTodoVO
                item.isComplete = view.isChecked
                facade.completeTodo(
                    item.parentId,
                    item.todoId,
                    item.name,
                    view.isChecked
                )
            }
        }


        adapter.linkListener = object : StringCallback {
            override fun onResult(value: String) {
                if (value == null) {
                    return
                }

                // The activity is passed as the context from which the facade opens the link.
                facade.openLink(this@ToDoSortActivity, value)
            }
        }

        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                when (view.id) {
                    R.id.iv_todo_operate -> {

                    }
                    R.id.tv_todo_item_name -> {
                        val item = this@ToDoSortActivity.adapter.getItem(position)

                    }
                }
            }
        })

        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = this@ToDoSortActivity.adapter.getItem(position)
            }
        })
    }

    override fun isWindowTranslucent(): Int {
        return R.layout.activity_todo_sort
    }
}
