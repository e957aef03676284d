/*
 * Renders card activity entries (ActivityVO) as rows with the creation time formatted by
 * DateUtil.formatRecentDateTime, the rendered activity text and the operator's circular avatar,
 * and supports paged loading through LoadMoreModule. The avatar depends on isLogoutAccount: those
 * rows get a fixed local image, others load the operator's avatar URL with a default image on
 * error.
 */
package cn.valmeno.xrb.board.ui.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.valmeno.xrb.base.ui.helper.DateUtil;
import cn.valmeno.xrb.board.ui.R;
import cn.valmeno.xrb.board.ui.domain.ActivityVO;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * 卡片动态的Adapter
 *
 */

public class DynamicAdapter extends BaseQuickAdapter<ActivityVO, BaseViewHolder> implements LoadMoreModule {
    /**
     * Context supplied by the creator; Glide is started with it rather than the adapter's own
     * getContext.
     */
    private Context context;


    public DynamicAdapter(Context context) {
        this(context, null);
    }

    public DynamicAdapter(Context context, @Nullable List<ActivityVO> data) {
        super(R.layout.item_dynamic_view, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ActivityVO item) {
        TextView tvTime = baseViewHolder.getView(R.id.tv_time);

        tvTime.setText(DateUtil.formatRecentDateTime(item.getGmtCreate()));

        ImageView imageView = baseViewHolder.getView(R.id.iv_avatar);
        TextView textView = baseViewHolder.getView(R.id.tv_handle_record);
        textView.setText(item.getRenderContent());
        loadAvatar(imageView, item);
    }

    /**
     * 加载头像
     *
     * @param imageView {@link ImageView}
     * @param resultDTO {@link ActivityVO} 操作人员头像保存的地址
     */
    private void loadAvatar(ImageView imageView, ActivityVO resultDTO) {
        // The bundled drawable skips the disk cache; remote avatars cache only the decoded,
        // transformed resource, not the original download.
        if (resultDTO.isLogoutAccount()) {
            Glide.with(context)
                    .load(R.drawable.icon_user_logout_profile_photo)
                    .error(R.drawable.icon_user_logout_profile_photo)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageView);
        } else {
            Glide.with(context)
                    .load(resultDTO.getOperationAvatarUrl())
                    .error(R.drawable.icon_default_avatar_round)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageView);
        }
    }
}
