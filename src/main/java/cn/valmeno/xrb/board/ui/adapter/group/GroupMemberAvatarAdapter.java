/*
 * Binds a list of users to small round avatar cells. Each cell is forced to 18dp and has its omit
 * label hidden. The user's avatar is loaded through Glide with a circle crop, full disk caching
 * and a default round icon on error.
 */
package cn.valmeno.xrb.board.ui.adapter.group;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.valmeno.xrb.base.service.utils.DensityUtils;
import cn.valmeno.xrb.board.ui.R;
import cn.valmeno.xrb.user.sdk.UserDTO;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class GroupMemberAvatarAdapter extends BaseQuickAdapter<UserDTO, BaseViewHolder> {

    /**
     * Passes null data, so the list must be supplied later through the adapter's data methods.
     */
    public GroupMemberAvatarAdapter() {
        this(null);
    }

    public GroupMemberAvatarAdapter(@Nullable List<UserDTO> data) {
        super(R.layout.item_member_avatar, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserDTO item) {
        // The row height is forced to 18dp whatever the layout file declares, so each row matches
        // the avatar size set below.
        helper.itemView.getLayoutParams().height = DensityUtils.dp2px(getContext(), 18.f);
        helper.setGone(R.id.tv_omit, true);
        loadAvatar(item, helper.getView(R.id.iv_avatar));
    }

    private void loadAvatar(UserDTO item, ImageView imageView) {
        // The image view is pinned to 18 by 18 dp before loading, so Glide decodes to that target
        // size. Loading through the application context keeps the request independent of the
        // hosting screen's lifecycle.
        imageView.getLayoutParams().height = DensityUtils.dp2px(getContext(), 18.f);
        imageView.getLayoutParams().width = DensityUtils.dp2px(getContext(), 18.f);
        ((RequestBuilder) ((RequestBuilder) Glide.with(getContext().getApplicationContext()).load(item.getAvatar())
                .error(R.drawable.icon_default_avatar_round)).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL))
                .apply(RequestOptions.circleCropTransform())
                .into(imageView);
    }
}
