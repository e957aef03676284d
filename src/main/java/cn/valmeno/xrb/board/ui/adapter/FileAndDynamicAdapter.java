/*
 * Shows a card's attachments and activity records as grouped RecyclerView sections. Each group has
 * one header and no footer, and its children come from the shared groups list. Header type 16 uses
 * an icon-and-title layout; child type 32 is a file row and 33 an activity row. File rows show the
 * name, the upload status and either a thumbnail or a type icon, and they forward taps on the
 * reupload text and the progress bar to the listener set through setOnItemChildClickListener.
 * Partial rebinds with CardDetailPayload refresh only a file row's progress or name, reading
 * current values from the same FileEntityK held in groups.
 */
package cn.valmeno.xrb.board.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.valmeno.xrb.base.service.utils.DensityUtils;
import cn.valmeno.xrb.base.service.utils.FileUtils;
import cn.valmeno.xrb.base.service.utils.FileTypeUtils;
import cn.valmeno.xrb.base.service.utils.QtLog;
import cn.valmeno.xrb.base.ui.glide.transformations.RoundedCornersTransformation;
import cn.valmeno.xrb.base.ui.helper.DateUtil;
import cn.valmeno.xrb.base.ui.widget.textview.EllipsizeTextView;
import cn.valmeno.xrb.board.sdk.model.ActivityDTO;
import cn.valmeno.xrb.board.ui.R;
import cn.valmeno.xrb.board.ui.domain.CardDetailPayload;
import cn.valmeno.xrb.board.ui.domain.card.ChildEntity;
import cn.valmeno.xrb.board.ui.domain.card.DynamicEntityK;
import cn.valmeno.xrb.board.ui.domain.card.FileEntityK;
import cn.valmeno.xrb.board.ui.domain.card.GroupEntityK;
import cn.valmeno.xrb.board.ui.domain.ext.AttachmentExtKt;
import cn.valmeno.xrb.board.ui.widget.ProgressBarView;

import com.allen.library.SuperTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the caller's list itself rather than a copy, so entity changes made through that list,
 * such as upload progress, are what the payload rebinds read.
 */
public class FileAndDynamicAdapter extends GroupedRecyclerViewAdapter {

    /**
     * Only getGroupCount checks for null; it then reports zero groups, so the other per-group
     * lookups are not reached.
     */
    private ArrayList<GroupEntityK> groups;
    /**
     * Colour applied to the progress bar of rows whose upload is still running.
     */
    private int themeColor;

    public FileAndDynamicAdapter(Context context, ArrayList<GroupEntityK> groups, int themeColor) {
        super(context);
        this.groups = groups;
        this.themeColor = themeColor;
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // Every group gets a header row. Headers whose type is not 16 use the dynamic header
        // layout and are left unbound by onBindHeaderViewHolder.
        return true;
    }

    @Override
    public int getHeaderLayout(int headerType) {
        if (headerType == 16) {
            return R.layout.item_card_detail_header_item;
        }
        return R.layout.item_card_detail_header_dynamic;
    }

    @Override
    public int getHeaderViewType(int groupPosition) {
        // This value is the headerType later passed to getHeaderLayout, so the two methods must
        // agree on 16.
        return groups.get(groupPosition).getHeader().getHeaderType();
    }

    @Override
    public int getFooterLayout(int groupPosition) {
        return 0;
    }

    /**
     * Callback for taps on a file row's reupload text or progress bar, reporting the tapped view
     * and the row's group and child indexes.
     */
    public interface OnItemChildClickListener2 {
        void onItemChildClick(GroupedRecyclerViewAdapter adapter, View view, int groupPosition, int childPosition);
    }

    @Nullable
    private final OnItemChildClickListener2 getOnItemChildClickListener() {
        return itemChildClickListener;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group's children list must be non-null; an empty list yields a group that shows
        // only its header.
        return groups.get(groupPosition).getChildrens().size();
    }

    /**
     * Any view type other than 32 falls back to the activity layout.
     */
    @Override
    public int getChildLayout(int viewType) {
        // 32：附件
        if (viewType == 32) {
            return R.layout.item_file_view;
        } else {
            return R.layout.item_dynamic_view;
        }
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        GroupEntityK entity = groups.get(groupPosition);

        // Only type-16 headers bind data; other headers keep their layout as inflated.
        if (getHeaderViewType(groupPosition) == 16) {
            SuperTextView stv_item_header = holder.get(R.id.stv_item_header);
            stv_item_header.setLeftIcon(entity.getHeader().getIconDrawableId());

            stv_item_header.setLeftString(entity.getHeader().getTitle());

        }
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public int getChildViewType(int groupPosition, int childPosition) {
        // Every child must be a ChildEntity or this cast throws; its item type selects both the
        // layout and the binder.
        return ((ChildEntity) groups.get(groupPosition).getChildrens().get(childPosition)).getItemType();
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        // Types other than 32 and 33 get the activity layout from getChildLayout but no binding
        // here.
        int type = getChildViewType(groupPosition, childPosition);
        // 32：附件，33：动态
        if (type == 32) {
            bindFileChild(holder, groupPosition, childPosition);
        } else if (type == 33) {
            bindDynamicChild(holder, groupPosition, childPosition);
        }
    }

    /**
     * Stays null until setOnItemChildClickListener is called. The click handlers read it on each
     * tap, so a listener set after binding still receives clicks.
     */
    private OnItemChildClickListener2 itemChildClickListener;

    public void setOnItemChildClickListener(@Nullable OnItemChildClickListener2 listener) {
        this.itemChildClickListener = listener;
    }

    private void bindFileChild(BaseViewHolder holder, int groupPosition, int childPosition) {
        // The cast relies on every type-32 child being a FileEntityK.
        FileEntityK fileEntity = (FileEntityK) groups.get(groupPosition).getChildrens().get(childPosition);
        bindFileName(holder, fileEntity);
        // A full bind passes the stored progress. Later progress arrives through a 134 payload.
        bindFileStatus(holder, fileEntity, fileEntity.getLoadProgress());

        // The group and child indexes are captured when the row is bound and handed to the
        // listener unchanged on tap.
        holder.get(R.id.tv_reupload).setOnClickListener(v -> {
            if (getOnItemChildClickListener() != null) {
                getOnItemChildClickListener().onItemChildClick(FileAndDynamicAdapter.this, v, groupPosition, childPosition);
            }
        });

        holder.get(R.id.progressBarView).setOnClickListener(v -> {
            if (getOnItemChildClickListener() != null) {
                getOnItemChildClickListener().onItemChildClick(FileAndDynamicAdapter.this, v, groupPosition, childPosition);
            }
        });
        ImageView iv_file_icon = holder.get(R.id.iv_file_icon);
        // Image attachments show a thumbnail of the file itself; other types show an icon picked
        // from the file name and MIME type.
        if (FileTypeUtils.isImage(fileEntity.getAttachmentDTO().type)) {
            //加载附件图片
            Object url;
            if (TextUtils.isEmpty(fileEntity.getAttachmentDTO().path)) {
                //没有path,是OSS的附件
                url = AttachmentExtKt.getSafeDownloadOSSUrl(fileEntity.getAttachmentDTO());
            } else {
                // A non-empty path is passed to Glide directly instead of the OSS URL.
                url = fileEntity.getAttachmentDTO().path;
            }
            QtLog.log("加载附件图片，url = " + url);
            loadImage(iv_file_icon, url);
        } else {
            //加载附件图标
            loadFileIcon(iv_file_icon, fileEntity.getAttachmentDTO().name, fileEntity.getAttachmentDTO().type);
        }
    }

    private void bindDynamicChild(BaseViewHolder holder, int groupPosition, int childPosition) {
        // Activity rows show the creation time formatted by DateUtil.formatRecentDateTime, the
        // operator's avatar and the rendered record text.
        DynamicEntityK entity = (DynamicEntityK) groups.get(groupPosition).getChildrens().get(childPosition);
        TextView tv_create_time = holder.get(R.id.tv_time);
        tv_create_time.setText(DateUtil.formatRecentDateTime(entity.getActivityDTO().getGmtCreate()));
        ImageView iv_avatar = holder.get(R.id.iv_avatar);
        TextView tv_handle_record = holder.get(R.id.tv_handle_record);
        loadAvatar(iv_avatar, entity.getActivityDTO());
        tv_handle_record.setText(entity.getActivityDTO().getRenderContent());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind, delegated to the base adapter's two-argument
        // onBindViewHolder.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        // judgeType and the position helpers map the flat adapter position back to a header,
        // footer or child within a group.
        int itemType = judgeType(position);
        int groupPosition = getGroupPositionForPosition(position);
        // Headers and footers have no partial binding, so they are rebound fully even when
        // payloads are present.
        if (itemType == GroupedRecyclerViewAdapter.TYPE_HEADER) {
            onBindHeaderViewHolder((BaseViewHolder) holder, groupPosition);
        } else if (itemType == GroupedRecyclerViewAdapter.TYPE_FOOTER) {
            onBindFooterViewHolder((BaseViewHolder) holder, groupPosition);
        } else if (itemType == GroupedRecyclerViewAdapter.TYPE_CHILD) {
            int childPosition = getChildPositionForPosition(groupPosition, position);
            // Children only apply the payloads; views those payloads don't touch keep their
            // earlier bound state.
            bindChildPayloads((BaseViewHolder) holder, groupPosition, childPosition, payloads);
        }
    }

    private void bindChildPayloads(BaseViewHolder holder, int groupPosition, int childPosition, List<Object> payloads) {
        int viewType = getChildViewType(groupPosition, childPosition);
        // Payloads on activity rows are ignored, leaving those rows unchanged.
        if (viewType == 32) {
            for (Object payload : payloads) {
                // Other payload objects are skipped, and several CardDetailPayloads in one batch
                // are applied in order.
                if (payload instanceof CardDetailPayload) {
                    CardDetailPayload payload2 = (CardDetailPayload) payload;
                    FileEntityK fileEntity = (FileEntityK) groups.get(groupPosition).getChildrens().get(childPosition);
                    // 134：上传进度，135：文件名
                    if (payload2.getType() == 134) {
                        // Progress is read from the entity, not from the payload, so the entity
                        // must be updated before the 134 notification is sent.
                        bindFileStatus(holder, fileEntity, fileEntity.getLoadProgress());
                        QtLog.log("文件上传进度：" + fileEntity.getLoadProgress());
                    } else if (payload2.getType() == 135) {
                        bindFileName(holder, fileEntity);
                    }

                }

            }
        }

    }

    private void bindFileName(BaseViewHolder holder, FileEntityK fileEntity) {
        String name = fileEntity.getAttachmentDTO().name;
        // The suffix length counts the dot. For "report.pdf" the index is 6, so the length is 10 -
        // 6 = 4; a name without a dot gives 0. The name must be non-null or lastIndexOf throws.
        int index = name.lastIndexOf(".");
        //获取文件后缀长度
        int length = 0;
        if (index != -1) {
            length = name.length() - index;
        }

        EllipsizeTextView tv_file_name = holder.get(R.id.tv_file_name);
        // Set on every bind because the view may be recycled from a row with a different name and
        // suffix length.
        tv_file_name.setEllipsizeText("...", length);
        tv_file_name.setText(name);
    }

    private void bindFileStatus(BaseViewHolder holder, FileEntityK fileEntity, int progress) {
        TextView tv_file_size = holder.get(R.id.tv_file_size);
        TextView tv_reupload = holder.get(R.id.tv_reupload);
        ProgressBarView progressBarView = holder.get(R.id.progressBarView);
        // -1：上传失败，1：上传完成，其余为上传中
        if (fileEntity.getStatus() == -1) {
            tv_file_size.setText("上传失败");
            tv_file_size.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_E9407D));
            tv_reupload.setVisibility(View.VISIBLE);
            progressBarView.setVisibility(View.INVISIBLE);
        } else if (fileEntity.getStatus() == 1) {
            // The byte length is turned into a string before FileUtils.formatFileSize formats it.
            tv_file_size.setText(FileUtils.formatFileSize(fileEntity.getAttachmentDTO().length + ""));
            tv_file_size.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_030E2C_85));
            // INVISIBLE keeps the progress bar's space in the layout, while GONE removes the
            // reupload text entirely.
            tv_reupload.setVisibility(View.GONE);
            progressBarView.setVisibility(View.INVISIBLE);
        } else {

            progressBarView.setThemeColor(themeColor);
            tv_file_size.setText("上传中");
            tv_file_size.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_030E2C_85));
            tv_reupload.setVisibility(View.GONE);
            progressBarView.setVisibility(View.VISIBLE);
            // The progress argument is used only in this uploading branch.
            progressBarView.setCurrentProgress(progress);
        }
    }

    private void loadFileIcon(ImageView imageView, String fileName, String fileMimeType) {

        // The icon resource is chosen from the file name and MIME type, then loaded with the same
        // placeholder, corner rounding and caching as thumbnails.
        int id = cn.valmeno.xrb.base.ui.helper.FileTypeUtils.getFileIcon(fileName, fileMimeType);
        Glide.with(mContext)
            .load(id)
            .placeholder(R.drawable.icon_default_spuare_round_corner_2)
            .error(R.drawable.icon_default_spuare_round_corner_2)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transform(new CenterCrop(), new RoundedCornersTransformation(DensityUtils.dp2px(mContext, 2.0F)))
            .into(imageView);
    }


    private void loadImage(ImageView imageView, Object url) {
        // url is typed Object so it accepts a path string as well as whatever
        // getSafeDownloadOSSUrl returns; Glide picks the loader from the runtime type.
        Glide.with(mContext)
            .load(url)
            .placeholder(R.drawable.icon_default_spuare_round_corner_2)
            .error(R.drawable.icon_default_spuare_round_corner_2)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transform(new CenterCrop(), new RoundedCornersTransformation(DensityUtils.dp2px(mContext, 2.0F)))
            .into(imageView);
    }


    private void loadAvatar(ImageView imageView, ActivityDTO activityDTO) {
        // The logged-out image is a bundled drawable and skips disk caching, while normal avatars
        // cache every variant.
        if (activityDTO.isLogoutAccount()) {
            //操作者账号注销了，显示特殊头像
            Glide.with(mContext)
                .load(R.drawable.icon_user_logout_profile_photo)
                .error(R.drawable.icon_default_avatar_round)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(RequestOptions.circleCropTransform())
                .into(imageView);
        } else {
            //正常显示用户头像
            Glide.with(mContext)
                .load(activityDTO.getOperationAvatarUrl())
                .error(R.drawable.icon_default_avatar_round)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(RequestOptions.circleCropTransform())
                .into(imageView);
        }
    }


}
