/*
 * Lists users who can be invited to a board. Each row shows either a phone number or a name, plus
 * an invite button whose text, colours and clickability follow the user's invited state. Taps on
 * btn_invite are reported through BaseQuickAdapter's child click mechanism. The button colours
 * come from themeColor, which stays 0 until setThemeColor is called, so it should be set before
 * rows are bound.
 */
package cn.valmeno.xrb.board.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valmeno.xrb.base.ui.helper.ColorUtil;
import cn.valmeno.xrb.board.ui.R;
import cn.valmeno.xrb.user.sdk.UserDTO;

import com.allen.library.SuperButton;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class InviteBoardMemberAdapter  extends BaseQuickAdapter<UserDTO,BaseViewHolder> {
    int themeColor;

    public InviteBoardMemberAdapter() {
        this(null);
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    public InviteBoardMemberAdapter(@Nullable List<UserDTO> data) {
        super(R.layout.item_invite_member_view, data);
        // Registers the invite button so taps reach the adapter's item child click listener.
        addChildClickViewIds(R.id.btn_invite);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, UserDTO item) {
        loadAvatar(item,helper.getView(R.id.iv_avatar));
        TextView tv_content = helper.getView(R.id.tv_content);
        // Phone-number entries show the mobile number and no avatar; other entries show the user's
        // name and avatar.
        if (item.isPhoneNumber()){
            tv_content.setText(item.getMobile());
        }else{
            tv_content.setText(item.getName());
        }
        SuperButton btn_invite = helper.getView(R.id.btn_invite);
        // Invited rows get faded text (alpha 0.45) on a lighter fill (0.09) and stop being
        // clickable. The other branch restores clickability, opaque text and a 0.15 fill, so
        // recycled rows don't keep the invited look.
        if (item.isInvited()){
            btn_invite.setText(item.isPhoneNumber()?"已邀请":"已添加");

            btn_invite.setTextColor(ColorUtil.withAlpha(themeColor, 0.45f));
            btn_invite.setShapeSolidColor(ColorUtil.withAlpha(themeColor, 0.09f));
            btn_invite.setUseShape();
            btn_invite.setClickable(false);
        }else{
            btn_invite.setText(item.isPhoneNumber()?"邀请":"添加");
            btn_invite.setClickable(true);
            btn_invite.setTextColor(ColorUtil.opaqueColor(themeColor));
            btn_invite.setShapeSolidColor(ColorUtil.withAlpha(themeColor, 0.15f));
            btn_invite.setUseShape();
        }
    }

    private void loadAvatar(UserDTO item, ImageView imageView) {
        if (item.isPhoneNumber()){
            // Hiding the avatar and returning early skips the Glide load for phone-number entries.
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);

        Glide.with(getContext().getApplicationContext())
                .load(item.getAvatar())
                .error(R.drawable.icon_default_avatar_round)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(RequestOptions.circleCropTransform())
                .into(imageView);
    }
}
