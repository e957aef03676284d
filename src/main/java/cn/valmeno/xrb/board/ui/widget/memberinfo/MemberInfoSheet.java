/*
 * Builds a bottom sheet for one board member, showing an avatar, a name, an id value and a role
 * badge. It has two action rows, a cancel row and, when editable, an edit row that opens the
 * member update page through ARouter. The setters fill fields and return this; build creates the
 * sheet and binds the content, so setUser must come first, and refresh only works after build.
 */
package cn.valmeno.xrb.board.ui.widget.memberinfo;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmeno.xrb.base.ui.widget.dialog.ext.QMUIBottomSheetV2;
import cn.valmeno.xrb.board.sdk.ThemeColors;
import cn.valmeno.xrb.board.ui.R;
import cn.valmeno.xrb.user.sdk.UserDTO;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.request.RequestOptions;

/**
 * 成员详细信息底部弹窗
 */
public class MemberInfoSheet {
    private Context context;
    private MemberInfoListener listener;
    private DialogInterface.OnDismissListener dismissListener;
    // 看板ID
    private String boardId;
    /**
     * Sent to the edit page under the board theme colour key.
     */
    private int memberIndex;
    // 用户信息
    private UserDTO user;
    // 是否可以编辑
    private boolean editable = false;
    // 底部弹窗
    private QMUIBottomSheetV2 sheet;


    public MemberInfoSheet(Context context) {
        this.context = context;
    }

    /**
     * 底部弹窗点击事件监听
     */
    public interface MemberInfoListener{
        void onItemClick(QMUIBottomSheetV2 sheet, View view, int position);

        void onCancel(QMUIBottomSheetV2 sheet);
    }

    /**
     * Inflated with no parent; the click lambdas read the sheet field when tapped, and build has
     * already set it by then.
     */
    private View createContentView() {
        View contentView = View.inflate(context, getLayoutId(), null);
        bindContent(contentView);
        // 看板内卡片
        contentView.findViewById(R.id.tv_card_in_board).setOnClickListener(view -> {
            if (null != listener) {
                // The listener gets position 0 for the card row and 1 for the activity row.
                listener.onItemClick(sheet, view, 0);
            }
        });
        // 看板内动态
        contentView.findViewById(R.id.tv_activity_in_board).setOnClickListener(view -> {
            if (null != listener) {
                listener.onItemClick(sheet, view, 1);
            }
        });
        // 取消按钮
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(view -> {
            // onCancel runs after dismiss has been requested.
            sheet.dismiss();
            if (null != listener) {
                listener.onCancel(sheet);
            }
        });
        return contentView;
    }

    /**
     * Rebinds the current field values into the sheet window's decor view, which bindContent
     * searches by id; it needs build to have run.
     */
    public void refresh() {
        bindContent(sheet.getWindow().getDecorView());
    }

    /**
     * user and its role must be non-null, since equals is called on getRole(). Glide loads with
     * the application context, so the load is not tied to an activity, and a failed load shows the
     * default round avatar.
     */
    private void bindContent(View itemView) {
        ImageView ivAvatar = itemView.findViewById(R.id.iv_avatar);
        ImageView ivMemberTag = itemView.findViewById(R.id.iv_member_tag);
        TextView tvName = itemView.findViewById(R.id.tv_name);
        TextView tvBanliAccount = itemView.findViewById(R.id.tv_banli_account);
        LinearLayout llEditor = itemView.findViewById(R.id.ll_editor);

        ivMemberTag.setVisibility(user.getRole().equals("admin") || user.getRole().equals("observer") ? View.VISIBLE : View.GONE);
        // Any role other than admin gets the observer image, though the badge stays hidden unless
        // the role is observer.
        ivMemberTag.setImageResource(user.getRole().equals("admin") ? R.drawable.icon_board_admin : R.drawable.icon_board_observer);

        // When not editable, a listener set by an earlier bind stays, but the row is hidden.
        if (editable){
            llEditor.setOnClickListener(v -> {
                ARouter.getInstance().build("/board/update/member/index")
                        .withString(ThemeColors.ExtraKeys.boardId, boardId)
                        .withString("userId", user.getAccountId())
                        .withString("role", user.getRole())
                        .withInt(ThemeColors.ExtraKeys.boardThemeColor, memberIndex)
                        .navigation(context);
                // The sheet is dismissed after navigation starts.
                sheet.dismiss();
            });
            llEditor.setVisibility(View.VISIBLE);
        }else {
            llEditor.setVisibility(View.GONE);
        }

        // 加载头像
        com.bumptech.glide.Glide.with(context.getApplicationContext())
                .load(user.getAvatar())
                .error(R.drawable.icon_default_avatar_round)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .apply(RequestOptions.circleCropTransform())
                .into(ivAvatar);

        tvName.setText(user.getName());
        tvBanliAccount.setText(user.getBanLiId());
    }

    public MemberInfoSheet setListener(MemberInfoListener listener) {
        this.listener = listener;
        return this;
    }

    public MemberInfoSheet setBoardId(String boardId) {
        this.boardId = boardId;
        return this;
    }

    public MemberInfoSheet setMemberIndex(int memberIndex) {
        this.memberIndex = memberIndex;
        return this;
    }

    public MemberInfoSheet setUser(UserDTO user) {
        this.user = user;
        return this;
    }

    public MemberInfoSheet setEditable(boolean editable) {
        this.editable = editable;
        return this;
    }

    /**
     * Each call makes a new sheet and new content and replaces the field, so refresh and the click
     * handlers use the newest sheet.
     */
    public QMUIBottomSheetV2 build() {
        sheet = new QMUIBottomSheetV2(context);
        View contentView = createContentView();
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        sheet.setSheetContent(contentView, new LinearLayout.LayoutParams(-1,-2));
        if (null != dismissListener){
            sheet.setOnDismissListener(dismissListener);
        }
        return sheet;
    }

    /**
     * A subclass can return another layout, which must contain every view id bound and wired
     * above.
     */
    protected int getLayoutId() {
        return R.layout.kbui_bottom_sheet_member_info;
    }
}
