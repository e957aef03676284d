/*
 * Shows a grid of member avatars, one UserDTO per item, loaded by Glide as circle-cropped images
 * with a default round avatar on error.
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

public class GridMemberAdapter extends BaseQuickAdapter<UserDTO, BaseViewHolder> {

    public GridMemberAdapter() {
        // Passes null, so the adapter starts without caller-supplied data.
        this(null);
    }

    public GridMemberAdapter(@Nullable List<UserDTO> data) {
        super(R.layout.item_member_avatar, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, UserDTO item) {
        ImageView imageView = helper.getView(R.id.iv_avatar);
        // Glide is bound to the application context, so loads don't follow the hosting screen's
        // lifecycle.
        Glide.with(getContext().getApplicationContext())
            .load(item.getAvatar())
            .error(R.drawable.icon_default_avatar_round)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .apply(RequestOptions.circleCropTransform())
            .into(imageView);
    }
}
