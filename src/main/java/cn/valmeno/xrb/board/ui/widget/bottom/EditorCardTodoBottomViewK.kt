package cn.valmeno.xrb.board.ui.widget.bottom

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.IntRange
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.helper.createRoundedDrawable
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.board.sdk.ThemeColors
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.domain.CardTodoVO
import cn.valmeno.xrb.board.ui.facade.CardDetailFacadeV2
import cn.valmeno.xrb.board.ui.widget.WiseEditText
import com.lxj.xpopup.core.BottomPopupView

/**
 * 输入框底部视图
 */
class EditorCardTodoBottomViewK protected constructor() : BottomPopupView(null) {

    val mContext: AppCompatActivity? = null

    /**
     * mFacade reads facadeLazy.value, so facadeLazy must be assigned before the first OK tap.
     */
    private lateinit var facadeLazy: Lazy<CardDetailFacadeV2>
    private val mFacade: CardDetailFacadeV2
        get() = facadeLazy.value


    private lateinit var mOkBtn: View

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: TodoAdapter

    private var mThemeColor: Int = 0
    private var mIsEditMode = false


    private var mTodos: MutableList<CardTodoVO> = ArrayList()
    private var mDeleteTodos: MutableList<CardTodoVO> = ArrayList()

    /**
     * Builds a fresh two-row list on each read: a type-1 title row named "清单" and one empty type-2
     * item, so a new list opens with a title and a blank item to type into.
     */
    private val defaultTodoDatas: List<CardTodoVO>
        get() {
            val list = ArrayList<CardTodoVO>()
            val todo1 = CardTodoVO()
            todo1.name = "清单"
            todo1.setType(1)
            list.add(todo1)

            val todo2 = CardTodoVO()
            todo2.name = ""
            todo2.setType(2)
            list.add(todo2)
            return list
        }

    //返回自定义弹窗的布局
    override fun getImplLayoutId(): Int {
        return R.layout.kbui_custom_input_list
    }

    /** 内容高度限定在最大高度以内 */
    override fun getMaxHeight(): Int {
        // Content is capped at 85% of the value returned by XPopupUtils.getWindowHeight.
        val resultHeight = (com.lxj.xpopup.util.XPopupUtils.getWindowHeight(context) * 0.85).toInt()
        // With a window height of 2000 px, this logs and returns 1700.
        QtLog.logError("getMaxHeight:$resultHeight")
        return resultHeight
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // On tablets the first child of the content view is capped at maxHeight and keeps its
        // measured height when smaller; for example, measured 1900 with a cap of 1700 gives 1700.
        // The content view itself is made full window height and maxWidth wide.
        if (DeviceUtils.isTablet(context)) {
            val contentView = popupContentView
            val child = (contentView as ViewGroup).getChildAt(0)
            val childLp = child.layoutParams
            childLp.height = Math.min(child.measuredHeight, maxHeight)
            child.layoutParams = childLp

            val lp = contentView.layoutParams
            lp.width = maxWidth
            lp.height = com.lxj.xpopup.util.XPopupUtils.getWindowHeight(context)
            contentView.layoutParams = lp
        }
    }

    //初始化内容和监听
    override fun onCreate() {
        super.onCreate()
        mOkBtn = findViewById(R.id.rl_ok_btn)
        // Rounded background in the theme color, with a 17.5dp corner radius converted to pixels
        // for the screen density.
        val drawable = createRoundedDrawable(ColorUtil.opaqueColor(mThemeColor),
            DensityUtils.dp2px(context, 17.5f).toFloat())
        mOkBtn.background = drawable
        mOkBtn.setOnClickListener {
            // The checks run in order: title present, title length below maxTitleLength, item
            // count, then each non-empty item name within maxItemNameLength. The first failure
            // shows a warning and keeps the popup open.
            val target = mTodos[0]
            if (TextUtils.isEmpty(target.name)) {
                ToastHelper.showWarning(mContext, "请输入清单名称")
                return@setOnClickListener
            }
            if (target.name.length >= ThemeColors.CacheConfig.maxTitleLength) {
                ToastHelper.showWarning(mContext, "清单名称长度超出限制")
                return@setOnClickListener
            }
            // mTodos.size - 1 counts items without the title row; for example, a title plus 3
            // items gives 3, which is rejected when maxItemCount is 3 or less.
            if (mTodos.size - 1 >= ThemeColors.CacheConfig.maxItemCount) {
                ToastHelper.showWarning(mContext, "清单项数量超出限制")
                return@setOnClickListener
            }
            for (i in 1 until mTodos.size) {
                val todo = mTodos[i]
                // Empty item names skip the length check and are passed on as they are.
                if (!todo.name.isNullOrEmpty()) {
                    if (todo.name.length > ThemeColors.CacheConfig.maxItemNameLength) {
                        ToastHelper.showWarning(mContext, "清单项名称长度超出限制")
                        return@setOnClickListener
                    }
                }
            }
            if (mIsEditMode) {
                mFacade.a(this@EditorCardTodoBottomViewK.mTodos,
                    this@EditorCardTodoBottomViewK.mDeleteTodos)
            } else {
                mFacade.a(this@EditorCardTodoBottomViewK.mTodos)
            }
            dismiss()
        }

        mRecyclerView = findViewById(R.id.rv_input)
        val layoutManager = LinearLayoutManager(context)
        mRecyclerView.layoutManager = layoutManager
        mAdapter = TodoAdapter(context, mThemeColor)
        // Checkbox taps write the box's state back into the row object, so mTodos carries
        // completion flags when OK is pressed. getItem returns null for an out-of-range position,
        // and the write is then skipped.
        mAdapter.setOnItemCheckedListener(object : OnItemCheckedListener {
            override fun onItemChecked(buttonView: CompoundButton?, position: Int) {
                mAdapter.getItem(position)?.isComplete = buttonView?.isChecked
            }
        })
        mAdapter.attachTo(mRecyclerView)

        // Outside edit mode any existing contents are replaced with the default title and blank
        // item; in edit mode mTodos is shown as it was filled.
        if (!mIsEditMode) {
            mTodos.clear()
            mTodos.addAll(defaultTodoDatas)
        }
        // setData also sets the adapter's focus position to the last row, and the scroll below
        // brings that row on screen so onViewAttachedToWindow can focus it.
        mAdapter.setData(mTodos, mDeleteTodos)
        mAdapter.notifyDataSetChanged()

        mRecyclerView.scrollToPosition(mTodos.size - 1)

    }

    override fun onDismiss() {
        super.onDismiss()
    }

    override fun onShow() {
        super.onShow()
    }

    class ItemHolder(itemView: View, private val mColor: Int, private val mListener: OnItemCheckedListener?) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        private val mCheckBox: CheckBox
        val mNameInput: WiseEditText


        init {
            mNameInput = itemView.findViewById(R.id.tv_todo_item_name)
            mNameInput.imeOptions = EditorInfo.IME_ACTION_NEXT
            // The multi-line flag, together with disabled horizontal scrolling and unlimited
            // lines, lets long names wrap while the keyboard still offers the Next action that the
            // adapter's editor listener handles.
            mNameInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE
            mNameInput.setHorizontallyScrolling(false)
            mNameInput.maxLines = Integer.MAX_VALUE

            mCheckBox = itemView.findViewById(R.id.check_box)
            mCheckBox.setOnClickListener(this)

            // The checked state uses the theme color and every other state uses the fixed parsed
            // color; the empty state array matches anything the first entry does not.
            val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
            val colors = intArrayOf(ColorUtil.opaqueColor(mColor), Color.parseColor("#9C9EB9"))
            val list = ColorStateList(states, colors)
            CompoundButtonCompat.setButtonTintList(mCheckBox, list)
        }

        fun bind(todo: CardTodoVO?) {
            todo?.let {
                if (it.itemType == 1) {
                    mCheckBox.visibility = View.GONE
                    mNameInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.toFloat())
                } else {
                    mCheckBox.visibility = View.VISIBLE
                    mCheckBox.isChecked = it.isComplete
                    mNameInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.toFloat())
                }
                mNameInput.setText(it.name)
                mCheckBox.isChecked = it.isComplete
            }
        }

        override fun onClick(v: View) {
            // adapterPosition is read at click time, so rows shifted by insertions or removals
            // report their current index.
            if (v === mCheckBox && mListener != null) {
                mListener.onItemChecked(mCheckBox, adapterPosition)
            }
        }
    }

    /**
     * Callback for checkbox taps, given the tapped row's adapter position.
     */
    interface OnItemCheckedListener {
        fun onItemChecked(buttonView: CompoundButton?, position: Int)
    }

    class TodoAdapter(private val mContext: Context, private val mColor: Int) : RecyclerView.Adapter<ItemHolder>() {
        private lateinit var mTodos: MutableList<CardTodoVO>
        private lateinit var mDeleteTodos: MutableList<CardTodoVO>
        private lateinit var mRecyclerView: RecyclerView
        private val mInflater: LayoutInflater
        private val mInputMethodManager: InputMethodManager
        private var mCheckListener: OnItemCheckedListener? = null

        /**
         * Index of the row being edited. The shared text watcher writes into this row, and the
         * delete and Next handling adjust it.
         */
        private var mFocusPos = 1

        /**
         * Bounds-checked lookup that returns null rather than throwing, for example for position
         * -1 when a holder has no adapter position.
         */
        fun getItem(@IntRange(from = 0) position: Int): CardTodoVO? {
            QtLog.logInfo("getItem", "position = $position")
            if (position >= 0 && position < mTodos.size) {
                return mTodos[position]
            }
            return null
        }

        init {
            mInflater = LayoutInflater.from(mContext)
            mInputMethodManager = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        }

        override fun getItemCount(): Int {
            return mTodos.size
        }

        override fun getItemViewType(position: Int): Int {
            return super.getItemViewType(position)
        }

        private fun removeItem(@IntRange(from = 0) position: Int) {
            val remove = mTodos.removeAt(position)
            if(!remove.todoId.isNullOrEmpty()){
                mDeleteTodos.add(remove)
            }
            QtLog.logError("deleteItem ，position is $position,清单项 为 ${remove.name}")
            notifyItemRemoved(position)
            // After removal, focus moves to the row above with the cursor at its end. If that row
            // is not laid out, focus does not change.
            val viewHolder = mRecyclerView.findViewHolderForAdapterPosition(position - 1) ?: return
            if(viewHolder !is ItemHolder ){
                return
            }
            val itemHolder = viewHolder
            itemHolder.mNameInput.isFocusableInTouchMode = true
            itemHolder.mNameInput.isFocusable = true
            itemHolder.mNameInput.requestFocus()
            itemHolder.mNameInput.findFocus()
            val editable = itemHolder.mNameInput.getText()
            if (editable != null) {
                itemHolder.mNameInput.setSelection(editable.length)
            }
        }

        fun setData(datas: MutableList<CardTodoVO>, deletes: MutableList<CardTodoVO>) {
            mTodos = datas
            mDeleteTodos = deletes
            // Focus starts on the last row, for example 1 for the default title-plus-blank list.
            mFocusPos = datas.size - 1
        }

        fun setOnItemCheckedListener(listener: OnItemCheckedListener?) {
            mCheckListener = listener
        }

        fun attachTo(recyclerView: RecyclerView) {
            mRecyclerView = recyclerView
            mRecyclerView.adapter = this
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            val v: View = mInflater.inflate(R.layout.input_todo_item_view, parent, false)
            return ItemHolder(v, mColor, mCheckListener)
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            QtLog.logInfo("onBindViewHolder", "position = $position,itemHolder = ${holder.hashCode()}")
            // Listeners are reassigned on every bind because holders are recycled between
            // positions.
            holder.mNameInput.onFocusChangeListener = object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    if (hasFocus) {
                        QtLog.logInfo("onBindViewHolder", " --- itemHolder = ${holder.hashCode()}")
                        // Keeps mFocusPos on the focused row so the shared text watcher writes to
                        // it, and puts the cursor after the stored name.
                        mFocusPos = holder.adapterPosition
                        val bean: CardTodoVO? = getItem(mFocusPos)
                        if (bean != null) {
                            val length = if (bean.name.isNullOrEmpty()) 0 else bean.name.length
                            holder.mNameInput.setSelection(length)
                        }
                        QtLog.logInfo("InputAdapter", "清单组 etFocusPos焦点选中,Position = $mFocusPos")
                    }
                }
            }
            holder.mNameInput.setOnEditorActionListener { textView: TextView, actionId: Int, event: KeyEvent? ->
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    val adapterPosition = holder.adapterPosition
                    if (adapterPosition < itemCount - 1) { //不是最后一个输入框
                        // 内容为空时消费该动作
                        return@setOnEditorActionListener textView.text.isNullOrEmpty()
                    } else if (adapterPosition == itemCount - 1) {
                        if (TextUtils.isEmpty(textView.text)) {
                            return@setOnEditorActionListener true
                        }
                        mFocusPos = adapterPosition + 1
                        addItem(adapterPosition + 1)
                    }
                }
                true
            }
            holder.mNameInput.setSoftKeyListener(View.OnKeyListener { v: View?, keyCode: Int, event: KeyEvent? ->
                if (keyCode == KeyEvent.KEYCODE_DEL && mFocusPos != 0) {
                    val text = holder.mNameInput.getText()
                    if (text.isNullOrEmpty()) {
                        QtLog.logError("KEYCODE_DEL ，before  etFocusPos is $mFocusPos")
                        removeItem(mFocusPos--)
                        QtLog.logError("KEYCODE_DEL ，after  etFocusPos is $mFocusPos")
                        return@OnKeyListener true
                    }
                }
                false
            })
            holder.bind(getItem(position))
        }


        private fun addItem(position: Int) {
            val bean = CardTodoVO()
            bean.name=""
            bean.setType(2)
            bean.parentId=mTodos[0].todoId
            mTodos.add(bean)
            notifyItemInserted(position)
            mRecyclerView.scrollToPosition(position)
        }

        private val mTextWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                QtLog.logInfo("beforeTextChanged", s.toString())
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                QtLog.logInfo("onTextChanged", s.toString())
            }

            // Writes the text to mTodos[mFocusPos] rather than to the row whose input changed, so
            // it depends on the focus listener having already updated mFocusPos.
            override fun afterTextChanged(s: Editable) {
                QtLog.logInfo("afterTextChanged", s.toString())
                mTodos[mFocusPos].name = s.toString()
                val viewHolder = mRecyclerView.findViewHolderForAdapterPosition(mFocusPos)
                val isItemHolder = viewHolder is ItemHolder
            }
        }



        /**
         * Unhooking the shared watcher here means setText in bind on a recycled holder does not
         * fire it and overwrite mTodos. The keyboard is hidden if this was the focused row.
         */
        override fun onViewDetachedFromWindow(holder: ItemHolder) {
            super.onViewDetachedFromWindow(holder)
            QtLog.logInfo("InputAdapter", "onViewDetachedFromWindow，Position = ${holder.adapterPosition}")
            val nameInput: EditText = holder.mNameInput
            nameInput.removeTextChangedListener(mTextWatcher)
            nameInput.clearFocus()
            nameInput.isFocusable = false
            nameInput.isFocusableInTouchMode = true
            if (mFocusPos == holder.adapterPosition) {
                QtLog.logInfo("InputAdapter", "onViewDetachedFromWindow，失去焦点,Position = ${holder.adapterPosition}")
                mInputMethodManager.hideSoftInputFromWindow(nameInput.windowToken,0)
            }

        }

        /**
         * Reconnects the watcher. If this row is the focus target, as after addItem or on first
         * show, it gets focus with the cursor at the end.
         */
        override fun onViewAttachedToWindow(holder: ItemHolder) {
            super.onViewAttachedToWindow(holder)
            QtLog.logInfo("InputAdapter", "onViewAttachedToWindow，Position = ${holder.adapterPosition}")
            val nameInput: EditText = holder.mNameInput
            nameInput.addTextChangedListener(mTextWatcher)
            if (mFocusPos == holder.adapterPosition) {
                QtLog.logInfo("InputAdapter", "onViewAttachedToWindow，获取焦点,Position = ${holder.adapterPosition}")
                nameInput.isFocusable = true
                nameInput.isFocusableInTouchMode = true
                nameInput.requestFocus()
                nameInput.findFocus()
                nameInput.setSelection(nameInput.text.length)
            }
        }
    }

}
