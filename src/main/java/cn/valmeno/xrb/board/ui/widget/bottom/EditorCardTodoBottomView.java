package cn.valmeno.xrb.board.ui.widget.bottom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valmeno.xrb.base.service.utils.DensityUtils;
import cn.valmeno.xrb.base.service.utils.DeviceUtils;
import cn.valmeno.xrb.base.service.utils.QtLog;
import cn.valmeno.xrb.base.ui.helper.ColorUtil;
import cn.valmeno.xrb.base.ui.helper.DrawableHelperKt;
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper;
import cn.valmeno.xrb.board.sdk.ThemeColors;
import cn.valmeno.xrb.board.sdk.model.CardToDoDTO;
import cn.valmeno.xrb.board.ui.R;
import cn.valmeno.xrb.board.ui.domain.card.ToDoEntity;
import cn.valmeno.xrb.board.ui.facade.CardDetailFacade;
import cn.valmeno.xrb.board.ui.widget.WiseEditText;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <h2>创建卡片任务清单弹窗</h2>
 */
public class EditorCardTodoBottomView extends BottomPopupView {
    int tintColor;
    Context context;
    boolean isEdit;
    CardDetailFacade facade;

    /**
     * Index 0 is the header row, whose name is the checklist name; every later index is an item.
     * It must be a mutable list, because create mode clears it and the adapter adds and removes
     * rows in place.
     */
    List<ToDoEntity> todoItems;
    private View okBtn;
    private TodoInputAdapter adapter;
    private RecyclerView recyclerView;
    private List<ToDoEntity> deletedItems;

    protected EditorCardTodoBottomView() {
        super(null);
    }

    /**
     * Builds the create-mode starting list: a type-3 header named 清单 and one empty type-12 item,
     * so editing starts on an empty item.
     */
    private List<ToDoEntity> getCreateTodoDatas() {
        List<ToDoEntity> items = new ArrayList<>();
        CardToDoDTO cardToDosDto = new CardToDoDTO();
        cardToDosDto.name = "清单";
        items.add(new ToDoEntity(3, cardToDosDto));
        cardToDosDto = new CardToDoDTO();
        cardToDosDto.name = "";
        items.add(new ToDoEntity(12, cardToDosDto));
        return items;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.kbui_custom_input_list;
    }

    @Override
    protected int getMaxHeight() {
        // This is 85% of XPopupUtils.getWindowHeight(...), truncated to int. For example, 2000 gives 1700.
        int maxHeight = (int) (XPopupUtils.getWindowHeight(getContext()) * 0.85);
        QtLog.logError("getMaxHeight:" + maxHeight);
        return maxHeight;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        okBtn = findViewById(R.id.rl_ok_btn);
        RippleDrawable drawable = DrawableHelperKt.createRippleDrawable(ColorUtil.opaqueColor(tintColor), DensityUtils.dp2px(getContext(), 17.5F));
        okBtn.setBackground(drawable);
        // Checks run in order, and the first failure shows a warning and keeps the popup open: the
        // header name must be present and shorter than maxNameLength, the item count must be below
        // maxItemCount, and each item name must be no longer than maxItemNameLength.
        okBtn.setOnClickListener(v -> {
            ToDoEntity groupHeader = todoItems.get(0);
            if (TextUtils.isEmpty(groupHeader.cardToDoDTO.name)) {
                ToastHelper.showWarning(context, "请输入清单名称");
                return;
            } else if (groupHeader.cardToDoDTO.name.length() >= ThemeColors.CacheConfig.maxNameLength) {
                ToastHelper.showWarning(context, "清单名称长度超出限制");
                return;
            }
            // 清单子项数量限制
            int todoItemCnt = todoItems.size() - 1;
            if (todoItemCnt >= ThemeColors.CacheConfig.maxItemCount) {
                ToastHelper.showWarning(context, "清单项数量超出限制");
                return;
            }
            // 判断创建的清单Item的合法性
            for (int i = 1; i < todoItems.size(); i++) {
                ToDoEntity item = todoItems.get(i);
                // Empty item names pass this check and are uploaded as they are.
                if (!TextUtils.isEmpty(item.cardToDoDTO.name) && item.cardToDoDTO.name.length() > ThemeColors.CacheConfig.maxItemNameLength) {
                    ToastHelper.showWarning(context, "清单项名称长度超出限制");
                    return;
                }
            }
            if (isEdit) {
                facade.uploadTodoChanges(todoItems, deletedItems);
            } else {
                facade.uploadTodoOperations(todoItems);
            }
            dismiss();
        });
        recyclerView = findViewById(R.id.rv_input);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TodoInputAdapter(getContext(), tintColor);
        // Writes the checkbox state straight into the row's CardToDoDTO, using the holder's
        // adapter position at click time.
        adapter.setOnItemCheckListener((button, position) -> {
            ToDoEntity item = adapter.getItem(position);
            boolean checked = button.isChecked();
            item.cardToDoDTO.isComplete = checked;
        });
        recyclerView.setAdapter(adapter);
        // This must run before any row is edited, because deleteItem, addEmptyItem and the
        // TextWatcher look up holders through the stored RecyclerView.
        adapter.bindRecyclerView(recyclerView);
        if (!isEdit) {
            todoItems.clear();
            todoItems.addAll(getCreateTodoDatas());
        }
        // setData also sets focusPos to the last row, which onViewAttachedToWindow then focuses;
        // with the create-mode list that is index 1, the empty item.
        adapter.setData(todoItems, deletedItems);
        adapter.notifyDataSetChanged();
        // Scrolls to the same last row that focusPos points at, so that row is brought into view.
        recyclerView.scrollToPosition(todoItems.size() - 1);
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only on pads: the inner content is capped at getMaxHeight(), and the popup container is
        // sized to getMaxWidth() by XPopupUtils.getWindowHeight(...).
        if (DeviceUtils.isTablet(getContext())) {
            @SuppressWarnings("ConstantConditions")
            final ViewGroup popupContentView = (ViewGroup) getPopupContentView();
            // Child 0 gets the smaller of its measured height and getMaxHeight(). With a 1700 px
            // maximum, a 1200 px list keeps 1200 and a 2100 px list gets 1700.
            final View contentView = popupContentView.getChildAt(0);
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            params.height = Math.min(contentView.getMeasuredHeight(), getMaxHeight());
            contentView.setLayoutParams(params);
            ViewGroup.LayoutParams params2 = popupContentView.getLayoutParams();
            params2.width = getMaxWidth();
            params2.height = XPopupUtils.getWindowHeight(getContext());
            popupContentView.setLayoutParams(params2);
        }
    }

    static class TodoInputAdapter extends RecyclerView.Adapter<TodoViewHolder> {

        private final LayoutInflater inflater;
        private List<ToDoEntity> items;
        private List<ToDoEntity> deletedItems;

        private int tintColor;
        private RecyclerView recyclerView;
        private OnItemCheckListener checkListener;

        public TodoInputAdapter(Context context, int tintColor) {
            this.tintColor = tintColor;
            inflater = LayoutInflater.from(context);
            inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        }

        private void deleteItem(@IntRange(from = 0) int position) {
            ToDoEntity remove = items.remove(position);
            CardToDoDTO cardToDoDTO2 = remove.cardToDoDTO;
            if (cardToDoDTO2 != null && !TextUtils.isEmpty(cardToDoDTO2.todoId)) {
                deletedItems.add(remove);
            }
            QtLog.logError("deleteItem ，position is " + position + ",清单项 为 " + remove.cardToDoDTO.name);
            notifyItemRemoved(position);
            RecyclerView.ViewHolder viewHolderForAdapterPosition = getRecyclerView().findViewHolderForAdapterPosition(position - 1);
            if (viewHolderForAdapterPosition instanceof TodoViewHolder) {
                TodoViewHolder itemHolder = (TodoViewHolder) viewHolderForAdapterPosition;
                itemHolder.nameEdit.setFocusable(true);
                itemHolder.nameEdit.setFocusableInTouchMode(true);
                itemHolder.nameEdit.requestFocus();
                itemHolder.nameEdit.findFocus();
                itemHolder.nameEdit.setSelection(itemHolder.nameEdit.getText().length());
            }
        }

        private void setRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Nullable
        public ToDoEntity getItem(@IntRange(from = 0) int position) {
            QtLog.logInfo("getItem", "position = " + position);
            // Returns null for out-of-range positions, including -1 from getAdapterPosition() on a
            // holder that is no longer bound.
            return 0 <= position && position < items.size() ? items.get(position) : null;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        protected RecyclerView getRecyclerView() {
            return recyclerView;
        }

        @NonNull
        @Override
        public TodoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.input_todo_item_view, parent, false);
            return new TodoViewHolder(itemView, tintColor, checkListener);
        }

        public void setData(List<ToDoEntity> items, List<ToDoEntity> deletedItems) {
            this.items = items;
            this.deletedItems = deletedItems;
            focusPos = items.size() - 1;
        }

        public void setOnItemCheckListener(OnItemCheckListener checkListener) {
            this.checkListener = checkListener;
        }

        public void bindRecyclerView(RecyclerView recyclerView) {
            // Throws only when the same RecyclerView is bound again; binding a different one
            // replaces the stored reference and sets this adapter on it.
            if (getRecyclerView() == recyclerView) {
                throw new IllegalStateException("Don't bind twice");
            }
            setRecyclerView(recyclerView);
            getRecyclerView().setAdapter(this);
        }

        @Override
        public void onBindViewHolder(@NonNull TodoViewHolder holder, int position) {
            QtLog.logInfo("onBindViewHolder", "position = " + position + ",itemHolder = " + holder.hashCode());
            // Listeners are set again on every bind because holders are recycled across positions.
            // Each one reads the holder's current adapter position or focusPos, not the position
            // argument.
            holder.nameEdit.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    QtLog.logInfo("onBindViewHolder", " --- itemHolder = " + holder.hashCode());
                    // Focusing a row makes it the target of the shared TextWatcher and the delete
                    // key, and the cursor goes to the end of its stored name.
                    focusPos = holder.getAdapterPosition();
                    ToDoEntity item = getItem(focusPos);
                    if (item != null) {
                        int length = TextUtils.isEmpty(item.cardToDoDTO.name) ? 0 : item.cardToDoDTO.name.length();
                        holder.nameEdit.setSelection(length);
                    }
                    QtLog.logInfo("InputAdapter", "清单组 etFocusPos焦点选中,Position = " + focusPos);
                }
            });
            holder.nameEdit.setOnEditorActionListener((v, actionId, event) -> {
                // Identifier of the action. This will be either the identifier you supplied,
                // or {@link EditorInfo#IME_NULL EditorInfo.IME_NULL} if
                //            being called due to the enter key being pressed.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // On a row that is not last, empty text swallows the action, and non-empty
                    // text returns false so the default next action runs. On the last row with
                    // text, an empty item is appended and focusPos points at it; with a header and
                    // two items, focusPos becomes 3.
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition < getItemCount() - 1) {
                        //EditText中的文本不能为空
                        if (TextUtils.isEmpty(v.getText())) {
                            return true;
                        } else {
                            return false;
                        }
                    } else if (adapterPosition == getItemCount() - 1) {
                        //EditText中的文本不能为空
                        if (TextUtils.isEmpty(v.getText())) {
                            return true;
                        }
                        //添加一个新的item
                        focusPos = adapterPosition + 1;
                        addEmptyItem(focusPos);
                    }
                    return true;
                }
                // Every other action id is consumed without effect.
                return true;
            });
            holder.nameEdit.setSoftKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    //键盘事件，监听删除键的逻辑
                    if (KeyEvent.KEYCODE_DEL == keyCode && focusPos != 0 && TextUtils.isEmpty(holder.nameEdit.getText().toString())) {
                        QtLog.logError("KEYCODE_DEL ，before  etFocusPos is " + focusPos);
                        deleteItem(focusPos--);
                        QtLog.logError("KEYCODE_DEL ，after  etFocusPos is " + focusPos);
                        return true;
                    }
                    return false;
                }
            });
            // getItem is not null here, since RecyclerView binds only positions below
            // getItemCount().
            holder.bind(getItem(position));
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull TodoViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            QtLog.logInfo("InputAdapter", "onViewDetachedFromWindow，Position = " + holder.getAdapterPosition());
            EditText view = holder.nameEdit;
            // Removing the shared watcher stops an off-screen or recycled row from writing into
            // items.get(focusPos). The keyboard is hidden only when the detached row is the
            // focused one.
            view.removeTextChangedListener(textWatcher);
            view.clearFocus();
            view.setFocusable(false);
            view.setFocusableInTouchMode(true);
            if (focusPos == holder.getAdapterPosition()) {
                QtLog.logInfo("InputAdapter", "onViewDetachedFromWindow，失去焦点,Position = " + holder.getAdapterPosition());
                //隐藏虚拟键盘
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

        private void addEmptyItem(int position) {
            ToDoEntity parent = items.get(0);
            CardToDoDTO cardToDoDTO = new CardToDoDTO();
            cardToDoDTO.name = "";
            cardToDoDTO.parentId = parent.cardToDoDTO.todoId;
            ToDoEntity entity = new ToDoEntity(12, cardToDoDTO);
            items.add(entity);
            notifyItemInserted(position);
            getRecyclerView().scrollToPosition(position);
        }

        /**
         * One watcher is shared by all rows, so whichever row fires it, the text goes into
         * items.get(focusPos). This is correct only while focusPos matches the row being typed in,
         * which the focus listener maintains.
         */
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                QtLog.logInfo("beforeTextChanged", s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                QtLog.logInfo("onTextChanged", s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {
                QtLog.logInfo("afterTextChanged", s.toString());
                items.get(focusPos).cardToDoDTO.name = s.toString();
                RecyclerView.ViewHolder view = getRecyclerView().findViewHolderForAdapterPosition(focusPos);
                boolean isItemHolder = view instanceof TodoViewHolder;
            }
        };
        /**
         * Starts at 1, the first item below the header, and is reset to the last row by setData.
         */
        private int focusPos = 1;
        InputMethodManager inputMethodManager;

        @Override
        public void onViewAttachedToWindow(@NonNull TodoViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            QtLog.logInfo("InputAdapter", "onViewAttachedToWindow，Position = " + holder.getAdapterPosition());
            // 获取焦点
            WiseEditText view = holder.nameEdit;
            view.addTextChangedListener(textWatcher);
            // Only the row at focusPos takes focus when attached; this is how the initial last row
            // or a newly added row gets the cursor at its end.
            if (focusPos == holder.getAdapterPosition()) {
                QtLog.logInfo("InputAdapter", "onViewAttachedToWindow，获取焦点,Position = " + holder.getAdapterPosition());
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                view.findFocus();
                view.setSelection(view.getText().length());
            }
        }
    }

    public interface OnItemCheckListener {
        /**
         * Receives the clicked box and its row's adapter position, which may be -1 if the row is
         * no longer bound.
         */
        void onItemChecked(CompoundButton button, int position);
    }

    private static class TodoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private WiseEditText nameEdit;
        private CheckBox checkBox;
        private final OnItemCheckListener checkListener;

        public TodoViewHolder(View itemView, int tintColor, OnItemCheckListener checkListener) {
            super(itemView);
            this.checkListener = checkListener;
            checkBox = itemView.findViewById(R.id.check_box);
            nameEdit = itemView.findViewById(R.id.tv_todo_item_name);
            // IME_ACTION_NEXT makes the keyboard send the action handled in onBindViewHolder.
            // Turning off horizontal scrolling and allowing unlimited lines lets long names wrap.
            nameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            nameEdit.setInputType(270336);
            nameEdit.setHorizontallyScrolling(false);
            nameEdit.setMaxLines(Integer.MAX_VALUE);
            checkBox.setOnClickListener(this);
            // The order matters: a ColorStateList uses the first state set that matches, and the
            // empty set matches everything, so checked boxes get the tint and all others the grey.
            int[][] states = {
                    {android.R.attr.state_checked},
                    {}
            };
            int[] colors = {
                    ColorUtil.opaqueColor(tintColor),
                    Color.parseColor("#9C9EB9")
            };
            CompoundButtonCompat.setButtonTintList(checkBox,
                    new ColorStateList(states, colors));
        }

        @Override
        public void onClick(View v) {
            if (v == checkBox) {
                if (checkListener != null) {
                    checkListener.onItemChecked(checkBox, getAdapterPosition());
                }
            }
        }

        // 显示清单项
        public void bind(ToDoEntity entity) {
            // Type 3 is drawn as the header, with the checkbox hidden and 16 dp text; any other
            // type shows the checkbox with 14 dp text.
            if (entity.type == 3) {
                checkBox.setVisibility(View.GONE);
                nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            } else {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(entity.cardToDoDTO.isComplete);
                nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            }
            nameEdit.setText(entity.cardToDoDTO.name);
            checkBox.setChecked(entity.cardToDoDTO.isComplete);
        }
    }
}
