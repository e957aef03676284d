/*
 * Binds a card's to-do lists into one RecyclerView, where list headers (type 1), their check items
 * (type 2), an add-item row (type 3), an item being created (type 4) and an add-list button (type
 * 5) share one flat data list. Edits reach CardDetailFacadeV2 when an EditText loses focus: header
 * renames, item updates, item creation, and removal of a new item left empty. The mode field
 * switches between read-only "observer" rendering and editable checkboxes and operate icons. Item
 * names go through renderCheckItemName, which strikes completed items, turns URLs into spans
 * reported to linkListener and lets the facade redecorate the text with members and deadlines.
 */
package cn.valmeno.xrb.board.ui.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.lifecycle.Observer
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.drag.TodoDraggableModule
import cn.valmeno.xrb.board.ui.adapter.listener.StringCallback
import cn.valmeno.xrb.board.ui.domain.CardTodoVO
import cn.valmeno.xrb.board.ui.domain.TodoPayload
import cn.valmeno.xrb.board.ui.facade.CardDetailFacadeV2
import cn.valmeno.xrb.board.ui.widget.AtTextWatcherModel
import cn.valmeno.xrb.board.ui.widget.ClickableLinkMovementMethod
import com.allen.library.SuperButton
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseDraggableModule
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.link.QMUILinkTouchMovementMethod
import im.valmeno.xrb.PayFeatures
import java.util.regex.Pattern

/**
 * The activity is the lifecycle owner for header-name observers and the context for link colors;
 * list is the initial data and may be null.
 */
class TodoAdapter(
    val atTextWatcherModel: AtTextWatcherModel,
    val facadeV2: CardDetailFacadeV2,
    list: MutableList<CardTodoVO>? = null,
    private val activity: AppCompatActivity
) : BaseMultiItemQuickAdapter<CardTodoVO, BaseViewHolder>(list), DraggableModule {
    /**
     * Any value other than "observer" is treated as editable, showing checkboxes and the header
     * operate icon instead of static status images.
     */
    var mode: String = "observer"
    var linkListener: StringCallback? = null
    /**
     * Called from the checkbox click on type 2 and type 4 rows with the holder's adapter position,
     * which is -1 if the row is no longer bound.
     */
    var checkListener: CheckClickListener? = null
    /**
     * Read only when a checkbox holder is created, so a later change affects rows created
     * afterwards, not those already on screen.
     */
    var tintColor = 0xffd64e // 卡片清单复选框被选中时的颜色

    interface CheckClickListener {
        fun onCheckClick(
            adapter: BaseQuickAdapter<*, *>,
            checkBox: CompoundButton,
            position: Int
        )
    }

    init {
        // Types 2 and 4 share one layout; type 4 differs only in binding, with auto-focus and
        // creation when focus is lost.
        addItemType(1, R.layout.item_todo_view)
        addItemType(2, R.layout.item_todo_item_view)
        addItemType(3, R.layout.item_add_check_item_view)
        addItemType(4, R.layout.item_todo_item_view)
        addItemType(5, R.layout.item_add_todo_view)

        // Taps on these child views go to the adapter's child click listener rather than the row
        // click.
        addChildClickViewIds(R.id.iv_todo_operate, R.id.tv_todo_name)
        addChildClickViewIds(R.id.tv_todo_item_name)

    }

    /**
     * Setup that depends only on the view type runs once per holder here, not on every bind.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = super.onCreateDefViewHolder(parent, viewType)

        if (viewType == 2 || viewType == 4) {
            val checkbox: AppCompatCheckBox = holder.getView(R.id.check_box)
            val ivCheckStatus: ImageView = holder.getView(R.id.iv_check_status)

            // The empty state matches anything, so it must come after the checked state, since a
            // ColorStateList uses the first matching entry.
            val states = arrayOf(
                intArrayOf(android.R.attr.state_checked), // checked
                intArrayOf() // default
            )
            val colors = intArrayOf(
                ColorUtil.opaqueColor(tintColor),
                Color.parseColor("#9C9EB9")
            )
            val colorStateList = ColorStateList(states, colors)
            CompoundButtonCompat.setButtonTintList(checkbox, colorStateList)

            checkbox.setOnClickListener {
                // The position is read at click time, so it follows moves and drags made since the
                // row was bound.
                checkListener?.onCheckClick(this, checkbox, holder.adapterPosition)
            }
        }
        if (viewType == 2) {
            val editText: EditText = holder.getView(R.id.tv_todo_item_name)
            // Each time the row is attached to a window, its cursor visibility is switched off and
            // back on, resetting the EditText's cursor state.
            editText.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    editText.setCursorVisible(false)
                    editText.setCursorVisible(true)
                }

                override fun onViewDetachedFromWindow(v: View) {}
            })
        }
        return holder
    }

    /**
     * Adding the shared watcher on attach and removing it on detach keeps a recycled EditText from
     * collecting it twice; layouts without tv_todo_item_name yield null and are skipped.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val editText: EditText? = holder.getViewOrNull(R.id.tv_todo_item_name)
        editText?.addTextChangedListener(atTextWatcherModel.textWatcher)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val editText: EditText? = holder.getViewOrNull(R.id.tv_todo_item_name)
        editText?.removeTextChangedListener(atTextWatcherModel.textWatcher)
    }

    override fun addDraggableModule(baseQuickAdapter: BaseQuickAdapter<*, *>): BaseDraggableModule {
        val draggableModule = TodoDraggableModule(baseQuickAdapter)
        // Dragging is enabled as soon as the module is created.
        draggableModule.isDragEnabled = true
        return draggableModule
    }

    override fun convert(holder: BaseViewHolder, item: CardTodoVO, payloads: List<Any>) {
        super.convert(holder, item, payloads)
        payloads.forEach { payload ->
            if (payload is TodoPayload) {
                when (payload.type) {
                    152 -> {
                        // The raw name is shown at once and replaced by bindTodoName's rendered
                        // version when that result arrives.
                        holder.setText(R.id.tv_todo_name, item.name)
                        bindTodoName(holder, item)
                    }

                    151 -> renderCheckItemName(holder, item)
                    150 -> {
                        renderCheckItemName(holder, item)
                        bindCheckStatus(holder, item)
                    }
                }
            }
        }
    }

    /**
     * Full bind, branching on itemType; listeners are reassigned on every bind because the holder
     * may now show a different item.
     */
    override fun convert(holder: BaseViewHolder, item: CardTodoVO) {
        if (item.itemType == 1) {
            // The item is stored on the operate icon so a click on it can be mapped back to its
            // list.
            holder.getView<View>(R.id.iv_todo_operate).tag = item
            val layoutParams: ViewGroup.MarginLayoutParams? =
                holder.getView<LinearLayout>(R.id.ll_item_todo_root).layoutParams as? ViewGroup.MarginLayoutParams
            // The first header is inset 15dp and later headers 40dp; only the first keeps iv_title
            // visible.
            layoutParams?.marginStart =
                if (holder.adapterPosition == 0) {
                    DensityUtils.dp2px(atTextWatcherModel.activity, 15f)
                } else {
                    DensityUtils.dp2px(atTextWatcherModel.activity, 40f)
                }

            holder.setGone(R.id.iv_title, holder.adapterPosition != 0)

            holder.itemView.setOnClickListener(null)
            val editText = holder.getView<EditText>(R.id.tv_todo_name)

            bindTodoName(holder, item)

            holder.setGone(R.id.iv_todo_operate, mode == "observer")
            // Gaining focus swaps the rendered display for the plain name with the caret at the
            // end; losing focus saves a changed name, otherwise restores the rendered display.
            editText.setOnFocusChangeListener { v, hasFocus ->
                if (v is EditText) {
                    // Read before any posted change, so on focus loss it is the text the user
                    // left.
                    val todoName = v.text.toString()
                    if (hasFocus) {
                        // Show the plain name while editing
                        v.post(Runnable {
                            v.setText(item.name)
                            v.setSelection(item.name.length)
                        })
                    } else {
                        if (!hasFocus && todoName != item.name) {
                            // Nothing is re-rendered here, so the row keeps the edited text until
                            // it is bound again.
                            facadeV2.updateTodoName(item.todoId, todoName)
                        } else {//todo 有一点点重复
                            bindTodoName(holder, item)
                        }
                    }
                }
            }
            // Editing depends only on the facade's permission, not on mode.
            editText.isEnabled = facadeV2.canEdit()
        } else if (item.itemType == 2) {
            holder.itemView.setOnClickListener(null)
            renderCheckItemName(holder, item)
            bindCheckStatus(holder, item)

            val editText = holder.getView<EditText>(R.id.tv_todo_item_name)
            // The focused position is recorded on both gain and loss; on loss, unless the facade
            // says to skip saving, the text is sent with the members and deadlines the watcher
            // model extracts from it.
            editText.onFocusChangeListener =
                View.OnFocusChangeListener { v: View, hasFocus: Boolean ->
                    facadeV2.setFocusedPosition(holder.adapterPosition)
                    if (!hasFocus && !facadeV2.shouldSkipSave()) {
                        val todoItemName = (v as EditText).text
                        facadeV2.updateTodoItem(
                            item.parentId,
                            item.todoId,
                            todoItemName.toString(),
                            atTextWatcherModel.extractMembers(todoItemName),
                            atTextWatcherModel.extractDeadlines(todoItemName)
                        )
                    }
                }
            editText.isLongClickable = false
            editText.isEnabled = facadeV2.canEdit()
            // The hint depends on whether PayFeatures.CARD_TODO_AT is available.
            editText.setHint(
                if (facadeV2.payFeatureChecker()
                        .isFeatureAvailable(PayFeatures.CARD_TODO_AT)
                ) R.string.et_hint_at_pay else R.string.et_hint_at_no_pay
            )
        } else if (item.itemType == 3) {
            // Tapping the add row inserts a new editable item directly above it.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    var existAdd: CardTodoVO? = null
                    for (cardTodoVO in data) {
                        if (cardTodoVO.itemType == 4) {
                            existAdd = cardTodoVO
                            break
                        }
                    }

                    existAdd?.apply {
                        // When a type 4 item already exists and this row is no longer bound, this
                        // add row's own entry is removed from the data if still present.
                        if (holder.adapterPosition == -1) {
                            val position = getItemPosition(item)
                            if (position > -1) {
                                removeItem(position)
                            }
                        }
                    }
                    holder.itemView.post {
                        // A row no longer bound (-1) does nothing; it is never first, as 0 would
                        // index out of range.
                        if (holder.adapterPosition == -1) {
                            return@post
                        }
                        // space defaults to 524288 (1024 * 512), used when the previous row has a
                        // null or empty parentId; after a check item it is the midpoint, so
                        // previous 1000 and this row 3000 give 2000.
                        val itemPos = data[holder.adapterPosition].position
                        val preItemPos = data[holder.adapterPosition - 1].position
                        var space: Long = 1024L * 512

                        if (!data[holder.adapterPosition - 1].parentId.isNullOrEmpty()) {
                            space = (itemPos + preItemPos) / 2
                        }
                        // The new entry takes this row's index, pushing the add row down by one.
                        insertTodo(holder.adapterPosition, item, space)
                    }
                }
            })
        } else if (item.itemType == 4) {
            holder.itemView.setOnClickListener(null)
            renderCheckItemName(holder, item)
            bindCheckStatus(holder, item)

            val editText = holder.getView<EditText>(R.id.tv_todo_item_name)

            editText.post(Runnable {
                if (editText.tag == item.todoId || editText.tag == item.position) {
                    return@Runnable
                }
                editText.tag = item.position
                editText.isFocusableInTouchMode = true
                editText.isFocusable = true
                editText.requestFocus()
                editText.setSelection(0)
            })

            editText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                if (item.itemType != 4) {
                    return@OnFocusChangeListener
                }
                facadeV2.setFocusedPosition(holder.adapterPosition)
                if (!hasFocus && !facadeV2.shouldSkipSave()) {
                    val text = (v as EditText).text
                    val name = text.toString()
                    Log.e("cccc", "name=" + name)
                    if (name.isEmpty()) {
                        // An empty new item is removed
                        val index =
                            if (holder.adapterPosition != -1) holder.adapterPosition else {
                                val itemPosition = getItemPosition(item)
                                if (itemPosition == -1) {

                                    return@OnFocusChangeListener
                                } else {
                                    itemPosition
                                }
                            }
                        v.post(Runnable { removeItem(index) })
                        v.postDelayed(Runnable {
                            editText.tag = "delete"
                        }, 100)

                    } else {
                        // The item is created with its checkbox state and position; the callback
                        // copies the saved fields onto this same object and sets type 2, so it
                        // rebinds as an ordinary item.
                        facadeV2.createTodoItem(
                            item.parentId,
                            text.toString(),
                            holder.getView<AppCompatCheckBox>(R.id.check_box).isChecked,
                            item.position,
                            0,
                            { todoTextVO ->
                                item.todoId = todoTextVO.todoId
                                item.parentId = todoTextVO.parentId
                                item.cardId = todoTextVO.cardId
                                item.name = todoTextVO.name
                                item.position = todoTextVO.position
                                item.isComplete = todoTextVO.isComplete
                                item.lastName = todoTextVO.lastName
                                item.members = todoTextVO.members
                                item.gmtDeadlines = todoTextVO.gmtDeadlines
                                item.setType(2)

                                val index = getItemPosition(item)
                                if (index != -1) {
                                    notifyItemChanged(index)
                                    if (holder.adapterPosition == index) {
                                        editText.tag = item.todoId
                                    }
                                }

                                Log.e("cccc", "name=" + todoTextVO.name)
                            },
                            atTextWatcherModel.extractMembers(text), atTextWatcherModel.extractDeadlines(text))
                    }
                }
            }

            editText.setHint(
                if (facadeV2.payFeatureChecker()
                        .isFeatureAvailable(PayFeatures.CARD_TODO_AT)
                ) R.string.et_hint_at_pay else R.string.et_hint_at_no_pay
            )
        } else if (item.itemType == 5) {
            val btn = holder.getView<SuperButton>(R.id.btn_add_todo)
            btn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Adds a new list with a fixed default name.
                    facadeV2.addTodo("清单")
                }
            })
        }
    }

    private fun insertTodo(position: Int, item: CardTodoVO, space: Long) {
        data.add(position, facadeV2.createEditTodoItem(item.todoId, space))
        notifyItemInserted(position)
    }

    private fun removeItem(index: Int) {
        // The index must be in range; data is changed directly and the removal notified so the row
        // animates out.
        data.removeAt(index)
        notifyItemRemoved(index)
    }

    /**
     * Completed items get a faded color and a strikethrough over the whole name, others a normal
     * style span; URL spans are added after either.
     */
    private fun renderCheckItemName(holder: BaseViewHolder, item: CardTodoVO) {
        val tvContent = holder.getView<TextView>(R.id.tv_todo_item_name)
        val todoName = item.name

        val textSpan = SpannableString(todoName)
        if (item.isComplete) {
            tvContent.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.text_color_030E2C_25
                )
            )
            textSpan.setSpan(StrikethroughSpan(), 0, todoName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            tvContent.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.text_color_030E2C_85
                )
            )
            textSpan.setSpan(
                StyleSpan(Typeface.NORMAL),
                0,
                todoName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        linkify(context, textSpan, item.isComplete)
        // The spanned text is shown immediately; the facade may later replace it through the
        // callback with a version decorated from members and deadlines.
        tvContent.text = textSpan
        facadeV2.decorateCheckItem(
            atTextWatcherModel,
            item.todoId,
            textSpan,
            item.members,
            item.gmtDeadlines,
            item.isComplete,
            { tvContent.text = it },
        )

        // This movement method lets taps reach the ClickableSpans in the text.
        tvContent.movementMethod = ClickableLinkMovementMethod.getInstance()
    }

    private fun bindCheckStatus(
        holder: BaseViewHolder,
        item: CardTodoVO
    ) {
        val ivCheckStatus = holder.getView<ImageView>(R.id.iv_check_status)
        val checkBox: CheckBox = holder.getView<AppCompatCheckBox>(R.id.check_box)

        // In observer mode a static image shows completion and the checkbox is hidden; otherwise
        // the checkbox is shown and checked from isComplete.
        if (mode == "observer") {
            checkBox.visibility = View.GONE
            ivCheckStatus.visibility = View.VISIBLE

            ivCheckStatus.setImageResource(
                if (item.isComplete) R.drawable.icon_card_checked_disable else R.drawable.icon_card_uncheck_disable
            )
        } else {
            checkBox.visibility = View.VISIBLE
            ivCheckStatus.visibility = View.GONE

            checkBox.isChecked = item.isComplete
        }
    }

    private fun bindTodoName(
        holder: BaseViewHolder,
        item: CardTodoVO
    ) {
        val defColor = ContextCompat.getColor(context, R.color.text_color_030E2C_85)
        val editText = holder.getView<EditText>(R.id.tv_todo_name)

        // The facade renders the name with the link color and a white highlight at 15% alpha, a
        // null name rendering as empty; each call adds an observer tied to the activity lifecycle
        // that sets the text and a QMUI link movement method when the result arrives.
        facadeV2.renderTodoName(
            context, ContextCompat.getColor(activity, R.color.kb_link_color), ColorUtil.withAlpha(
                Color.WHITE,
                0.15f
            ), item.name ?: ""
        ).observe(activity, Observer {
            editText.setText(it)

            editText.movementMethod = QMUILinkTouchMovementMethod.getInstance()
        })
    }

    /**
     * Marks every URL-like match with a ClickableSpan that reports the matched text to
     * linkListener and draws it in the link color without underline, faded when complete; the same
     * object is returned.
     */
    private fun linkify(context: Context, string: SpannableString, isComplete: Boolean): SpannableString {
        val regex = "(((https?|ftp)://)|(www(\\.)){1})[-A-Za-z0-9+&@#/%?=~_|!:,;]+(\\.){1}[-A-Za-z0-9+&@#/:%=~_|.?]+"
        val matcher = Pattern.compile(regex).matcher(string)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            QtLog.logError("匹配清单中的链接 start = $start,end = $end,lenth = ${string.length},url = ${string.subSequence(start, end)}")

            val url = string.subSequence(start, end).toString()
            string.setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    linkListener?.onResult(url)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(
                        context,
                        if (isComplete) R.color.kb_link_color_45 else R.color.kb_link_color
                    )
                    ds.isUnderlineText = false
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return string
    }
}
