/*
 * Lists UserDTO members in item_delete_board_member_view rows with an avatar, a label and a check
 * box. A full bind loads the avatar, shows the mobile number instead of the name for phone-number
 * entries, and builds a fresh check drawable tinted with tintColor. A bind with payloads only sets
 * the check state from the first payload. setTintColor must run before rows are bound for its
 * color to reach them.
 */
package cn.valmeno.xrb.board.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.graphics.drawable.DrawableCompat;

import cn.valmeno.xrb.base.service.utils.DensityUtils;
import cn.valmeno.xrb.base.ui.helper.ColorUtil;
import cn.valmeno.xrb.board.ui.R;
import cn.valmeno.xrb.user.sdk.UserDTO;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class DeleteBoardMemberAdapter extends BaseQuickAdapter<UserDTO, BaseViewHolder> {

    /**
     * Read on every full bind; it stays 0 until setTintColor is called.
     */
    int tintColor;

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    public DeleteBoardMemberAdapter() {
        this(null);
    }

    public DeleteBoardMemberAdapter(@Nullable List<UserDTO> data) {
        super(R.layout.item_delete_board_member_view, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserDTO item, List<?> payloads) {
        super.convert(helper, item, payloads);
        // Returns early on empty payloads; a full bind goes through the two-argument convert
        // instead.
        if (payloads.isEmpty()) {
            return;
        }

        // The first payload must be a Boolean, as sent by notifyItemChanged(position, checked);
        // any other type fails this cast.
        boolean checked = (boolean) payloads.get(0);
        AppCompatCheckBox checkBox = helper.getView(R.id.check_box);
        checkBox.setChecked(checked);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder com, int position) {
        super.onBindViewHolder(com, position);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, UserDTO userDTO) {
        ImageView imageView = baseViewHolder.getView(R.id.iv_avatar);
        loadAvatar(userDTO, imageView);

        TextView tvContent = baseViewHolder.getView(R.id.tv_content);
        if (userDTO.isPhoneNumber()) {
            tvContent.setText(userDTO.getMobile());
        } else {
            tvContent.setText(userDTO.getName());
        }

        AppCompatCheckBox checkBox = baseViewHolder.getView(R.id.check_box);
        // A new drawable per bind, 19 dp square; setBounds is needed because setCompoundDrawables,
        // unlike its WithIntrinsicBounds variant, draws with the bounds already set.
        StateListDrawable d = createCheckDrawable(getContext(), tintColor);
        int size = DensityUtils.dp2px(getContext(), 19.0F);
        d.setBounds(0, 0, size, size);
        checkBox.setCompoundDrawables(d, null, null, null);
        checkBox.setChecked(userDTO.isChecked());
    }

    private void loadAvatar(UserDTO userDTO, ImageView imageView) {
        // Phone-number entries have no avatar, so the image view is removed from the layout;
        // others load a circular avatar with a default image on error.
        if (userDTO.isPhoneNumber()) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(userDTO.getAvatar())
                    .error(R.drawable.icon_default_avatar_round)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageView);
        }
    }

    /**
     * StateListDrawable picks the first matching state, so the checked icon must be added before
     * the empty catch-all ring. The icon is mutated before tinting so the shared resource drawable
     * keeps its own color; the tint is the color passed through ColorUtil.opaqueColor.
     */
    public static StateListDrawable createCheckDrawable(Context context, int color) {
        StateListDrawable states = new StateListDrawable();

        Drawable checkedDrawable = context.getResources().getDrawable(R.drawable.icon_checked);
        checkedDrawable = DrawableCompat.wrap(checkedDrawable.mutate());
        DrawableCompat.setTint(checkedDrawable, ColorUtil.opaqueColor(color));
        states.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);

        states.addState(new int[]{}, context.getResources().getDrawable(R.drawable.icon_ring_uncheck));

        return states;
    }
}
