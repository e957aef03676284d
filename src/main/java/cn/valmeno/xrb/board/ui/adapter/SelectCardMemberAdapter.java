/*
 * Lists users to pick as card members, each row showing a check mark for selected users, a round
 * avatar and the name. A Boolean payload updates only the check mark without reloading the avatar
 * or the name.
 */
package cn.valmeno.xrb.board.ui.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valmeno.xrb.board.ui.R;
import cn.valmeno.xrb.user.sdk.UserDTO;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class SelectCardMemberAdapter extends BaseQuickAdapter<UserDTO, BaseViewHolder> {

    public SelectCardMemberAdapter() {
        this(null);
    }

    public SelectCardMemberAdapter(@Nullable List<UserDTO> data) {
        super(R.layout.item_member_info, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, UserDTO item) {
        // Full binds take the check mark from the user's isChecked flag, while payload binds take
        // it from the payload instead.
        helper.setVisible(R.id.iv_state,item.isChecked());
        ImageView imageView = helper.getView(R.id.iv_avatar);
        Glide.with(getContext().getApplicationContext())
            .load(item.getAvatar())
            .error(R.drawable.icon_default_avatar_round)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .apply(RequestOptions.circleCropTransform())
            .into(imageView);
        helper.setText(R.id.tv_user_name,item.getName());
    }

    @Override
    protected void convert(BaseViewHolder helper, UserDTO item, List<?> payloads) {
        super.convert(helper, item, payloads);
        // With no payloads, this override does nothing beyond the super call.
        if (!payloads.isEmpty()){
            // Every payload must be a Boolean. Only the last is read, so when several are merged
            // the latest one decides.
            Boolean isChecked = (Boolean) payloads.get(payloads.size() - 1);
            helper.setVisible(R.id.iv_state,isChecked);

        }
    }

}
