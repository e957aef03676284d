/*
 * Binds a grouped RecyclerView of card-detail sections, where each GroupEntity supplies an
 * optional header and a list of child entities. The header type picks one of three header layouts,
 * and the child item type picks the to-do, attachment or activity row layout and binder. All
 * binding reads the shared groups list by group and child index, and clicks are forwarded with
 * those indices to listeners that are optional and read at click time. Payload refreshes redraw
 * only an attachment's status or name. URLs in to-do text become clickable spans that either call
 * the link listener or open a view intent.
 */
package cn.valmeno.xrb.board.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.valmeno.xrb.base.service.utils.QtLog;
import cn.valmeno.xrb.base.service.utils.DensityUtils;
import cn.valmeno.xrb.base.service.utils.FileTypeUtils;
import cn.valmeno.xrb.base.service.utils.FileUtils;
import cn.valmeno.xrb.base.ui.glide.transformations.RoundedCornersTransformation;
import cn.valmeno.xrb.base.ui.helper.ColorUtil;
import cn.valmeno.xrb.base.ui.helper.DateUtil;
import cn.valmeno.xrb.base.ui.widget.expandabletextview.ExpandableTextView;
import cn.valmeno.xrb.base.ui.widget.textview.EllipsizeTextView;
import cn.valmeno.xrb.board.sdk.model.ActivityDTO;
import cn.valmeno.xrb.board.sdk.model.CardToDoDTO;
import cn.valmeno.xrb.board.ui.R;
import cn.valmeno.xrb.board.ui.domain.CardDetailPayload;
import cn.valmeno.xrb.board.ui.domain.card.ChildEntity;
import cn.valmeno.xrb.board.ui.domain.card.DynamicEntity;
import cn.valmeno.xrb.board.ui.domain.card.FileEntity;
import cn.valmeno.xrb.board.ui.domain.card.GroupEntity;
import cn.valmeno.xrb.board.ui.domain.card.ToDoEntity;
import cn.valmeno.xrb.board.ui.widget.ProgressBarView;

import com.allen.library.SuperTextView;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * No group has a footer, so each group maps to a header row (when enabled) followed by its
 * children; the base class turns flat adapter positions into group and child indices through the
 * count and type methods below.
 */
public class VariousAdapter extends GroupedRecyclerViewAdapter {

    /**
     * This is the caller's list itself, held by reference. Every count and bind method indexes
     * into it at call time, so changes to it must be followed by a matching notify call before
     * rows are rebound.
     */
    private ArrayList<GroupEntity> groups;
    /**
     * Used twice: to tint checked to-do checkboxes (after ColorUtil.opaqueColor) when holders are
     * created, and as the theme color of the upload progress bar while a file is uploading.
     */
    private int themeColor;
    /**
     * 子项点击监听类
     */
    private ItemChildClickListener onItemChildClickListener;
    /**
     * 头部点击监听类
     */
    private GroupClickListener onGroupClickListener;
    /**
     * 清单checkbox点击事件监听类
     */
    private CheckBoxClickListener onCheckBoxClickListener;
    /**
     * 链接点击监听类
     */
    private LinkClickListener onLinkClickListener;

    public VariousAdapter(Context context, ArrayList<GroupEntity> groups, int themeColor) {
        super(context);
        this.groups = groups;
        this.themeColor = themeColor;
    }

    @Override
    public void onBindFooterViewHolder(@NonNull BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public int getFooterLayout(int groupPosition) {
        return 0;
    }

    /**
     * Returns false for every group, so the footer layout 0 and the empty footer binder above
     * never produce a visible row.
     */
    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public void onBindChildViewHolder(@NonNull BaseViewHolder holder, int groupPosition, int childPosition) {
        // Dispatches on the child's own item type: 12 binds a to-do row, 13 an attachment and 14
        // an activity entry. Any other type binds nothing here, even though getChildLayout still
        // inflates the activity layout for it.
        int itemType = getChildViewType(groupPosition, childPosition);
        if (itemType == 12) {
            //绑定清单条目
            bindTodoItem(holder, groupPosition, childPosition);
        } else if (itemType == 13) {
            //绑定附件条目
            bindFileItem(holder, groupPosition, childPosition);
        } else if (itemType == 14) {
            //绑定动态条目
            bindDynamicItem(holder, groupPosition, childPosition);

        }

    }

    /**
     * 绑定清单条目
     */
    private void bindTodoItem(BaseViewHolder holder, int groupPosition, int childPosition) {
        final ToDoEntity todoEntity = (ToDoEntity) groups.get(groupPosition).getChildren()
            .get(childPosition);
        TextView tvToDoName = holder.get(R.id.tv_todo_item_name);
        String name = todoEntity.cardToDoDTO.name;
        SpannableString ss = new SpannableString(name);
        // Both branches set the text color and a span explicitly, because recycled holders would
        // otherwise keep the previous row's faded or normal look. The SpannableString is new on
        // each bind, so older spans never pile up.
        if (todoEntity.cardToDoDTO.isComplete) {
            tvToDoName.setTextColor(
                ContextCompat.getColor(holder.itemView.getContext(), R.color.text_color_030E2C_25));
            ss.setSpan(new StrikethroughSpan(), 0, name.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            tvToDoName.setTextColor(
                ContextCompat.getColor(holder.itemView.getContext(), R.color.text_color_030E2C_85));
            ss.setSpan(new StyleSpan(Typeface.NORMAL), 0, name.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Link spans are added after the strike or style span, and isComplete picks a faded link
        // color so links match the completed look.
        ss = linkifyText(mContext, ss, todoEntity.cardToDoDTO.isComplete);
        tvToDoName.setText(ss);
        // Without a movement method, the ClickableSpans added by linkifyText would draw but never
        // receive touches.
        tvToDoName.setMovementMethod(ExpandableTextView.LinkTouchMovementMethod.getInstance());

        AppCompatCheckBox checkBox = holder.get(R.id.check_box);
        // The checked state always comes from the model on each bind. setOnClickListener is used
        // rather than a checked-change listener, so this programmatic call does not notify anyone.
        checkBox.setChecked(todoEntity.cardToDoDTO.isComplete);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOnCheckBoxClickListener() != null) {
                    getOnCheckBoxClickListener().onCheckBoxClick(VariousAdapter.this, checkBox,
                        groupPosition, childPosition);
                }
                // By this point the click has already toggled the box, and the listener sees that
                // new state. The refresh then rebinds from cardToDoDTO.isComplete: if the listener
                // did not update the model, the box flips back to the model's state.
                notifyChildChanged(groupPosition, childPosition);
            }
        });
        // The group and child indices are captured at bind time. After an insertion or removal,
        // rows must be rebound before these indices match the list again.
        holder.get(R.id.tv_todo_item_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOnItemChildClickListener() != null) {
                    getOnItemChildClickListener().onItemChildClick(VariousAdapter.this, v,
                        groupPosition, childPosition);
                }
            }
        });
    }

    /**
     * 绑定附件条目
     */
    private void bindFileItem(BaseViewHolder holder, int groupPosition, int childPosition) {
        FileEntity fileEntity = (FileEntity) groups.get(groupPosition).getChildren().get(childPosition);

        //文件名
        bindFileName(holder, fileEntity);

        //绑定文件信息
        bindFileStatus(holder, fileEntity, fileEntity.loadProgress);

        //绑定重新上传事件
        holder.get(R.id.tv_reupload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOnItemChildClickListener() != null) {
                    getOnItemChildClickListener().onItemChildClick(VariousAdapter.this, v,
                        groupPosition, childPosition);
                }
            }
        });

        //绑定进度点击事件
        holder.get(R.id.progressBarView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOnItemChildClickListener() != null) {
                    getOnItemChildClickListener().onItemChildClick(VariousAdapter.this, v,
                        groupPosition, childPosition);
                }
            }
        });
        //加载文件图片/图标
        ImageView ivFileIcon = holder.get(R.id.iv_file_icon);
        // Image attachments show a thumbnail that prefers the local path. For example, an empty
        // path with a remote url loads the url. All other types get an icon chosen from name and
        // type.
        if (FileTypeUtils.isImage(fileEntity.attachmentDTO.type)) {
            String url =
                TextUtils.isEmpty(fileEntity.attachmentDTO.path) ? fileEntity.attachmentDTO.url
                    : fileEntity.attachmentDTO.path;
            QtLog.logError("加载附件图片，url = " + url);
            loadImage(ivFileIcon, url);
        } else {
            loadFileIcon(ivFileIcon, fileEntity.attachmentDTO.name, fileEntity.attachmentDTO.type);
        }
    }

    /**
     * 绑定清单动态条目
     */
    private void bindDynamicItem(BaseViewHolder holder, int groupPosition, int childPosition) {
        DynamicEntity dynamicEntity = (DynamicEntity) groups.get(groupPosition)
            .getChildren()
            .get(childPosition);
        TextView tvTime = holder.get(R.id.tv_time);
        //刷新时间
        tvTime.setText(DateUtil.formatRecentDateTime(dynamicEntity.activityDTO.getGmtCreate()));
        //刷新头像
        ImageView ivAvatar = holder.get(R.id.iv_avatar);
        //刷新动态内容
        TextView tvHandleRecord = holder.get(R.id.tv_handle_record);
        //加载头像
        loadAvatar(ivAvatar, dynamicEntity.activityDTO);
        tvHandleRecord.setText(dynamicEntity.activityDTO.getRenderContent());
    }

    @Override
    public int getGroupCount() {
        // A null list counts as zero groups. Every other method indexes groups directly.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getHeaderLayout(int viewType) {
        // The viewType passed in comes from getHeaderViewType. Types 2 and 4 share one layout,
        // type 3 gets the to-do header, and any other type gets the activity header layout.
        if (viewType == 2 || viewType == 4) {
            return R.layout.item_card_detail_header_item;
        } else if (viewType == 3) {
            return R.layout.item_todo_view;
        } else {
            return R.layout.item_card_detail_header_dynamic;
        }
    }

    @Override
    public int getHeaderViewType(int groupPosition) {
        return groups.get(groupPosition).getHeader().getHeaderType();
    }

    @Override
    public int getChildLayout(int childViewType) {
        // Must agree with onBindChildViewHolder: 12 and 13 have their own layouts, and every other
        // type, including 14, inflates the activity row.
        if (childViewType == 12) {
            return R.layout.item_todo_item_view;
        } else if (childViewType == 13) {
            return R.layout.item_file_view;
        } else {
            return R.layout.item_dynamic_view;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<ChildEntity> children = groups.get(groupPosition).getChildren();
        // A null child list counts as zero children, so getChildViewType(groupPosition, childPosition) is only
        // called when the list is non-null.
        return children == null ? 0 : children.size();
    }

    @Override
    public int getChildViewType(int groupPosition, int childPosition) {
        // Reads the type stored on the child entity itself, so one group can mix row kinds.
        return groups.get(groupPosition).getChildren().get(childPosition).getItemType();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // Groups whose header is disabled start directly with their children.
        return groups.get(groupPosition).getHeader().isHeaderEnable();
    }

    @Override
    public void onBindHeaderViewHolder(@NonNull BaseViewHolder holder, int groupPosition) {
        GroupEntity groupEntity = groups.get(groupPosition);
        int headerType = getHeaderViewType(groupPosition);
        // Types 2 and 4 (else branch) get an icon and title on the SuperTextView. Type 3 gets the
        // to-do name and an operate button that reports the group index. Any other header type
        // binds nothing here.
        if (headerType != 2 && headerType != 4) {
            if (headerType == 3) {
                //绑定清单操作按钮
                CardToDoDTO cardToDoDTO = groups.get(groupPosition).getHeader().getCardToDoDTO();
                holder.setText(R.id.tv_todo_name, cardToDoDTO.name);
                holder.get(R.id.iv_todo_operate).setOnClickListener(v -> {
                    if (getOnGroupClickListener() != null) {
                        getOnGroupClickListener().onGroupClick(VariousAdapter.this, v,
                            groupPosition);
                    }
                });
            }

        } else {
            //绑定组信息
            SuperTextView stv = holder.get(R.id.stv_item_header);
            stv.setLeftIcon(groupEntity.getHeader().getIconDrawableId());
            stv.setLeftString(groupEntity.getHeader().getTitle());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base class inflates the layout. The checkbox tint is applied once per created
        // holder, so recycled to-do rows keep it without work in each bind.
        BaseViewHolder baseViewHolder = (BaseViewHolder) super.onCreateViewHolder(parent, viewType);
        //设置todo的check_box选中颜色
        if (viewType == 12) {
            AppCompatCheckBox appCompatCheckBox = baseViewHolder.get(R.id.check_box);
            // A ColorStateList uses the first state set that matches. The checked set comes first;
            // the empty set matches every state, so it must stay last to act as the unchecked
            // fallback.
            int[][] states = new int[2][];
            states[0] = new int[]{android.R.attr.state_checked};
            states[1] = new int[]{};

            int colorThemePressed = ColorUtil.opaqueColor(themeColor);
            int colorThemeUnCheck = Color.parseColor("#9C9EB9");
            int[] colors = new int[]{colorThemePressed, colorThemeUnCheck};
            ColorStateList colorStateList = new ColorStateList(states, colors);
            CompoundButtonCompat.setButtonTintList(appCompatCheckBox, colorStateList);
        }
        return baseViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position,
        @NonNull List<Object> payloads) {
        // With no payloads this falls back to a full bind, which calls the header, footer or child
        // binders above.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        // judgeType classifies the flat position. Header and footer payloads still trigger a full
        // header or footer bind, while child payloads go to the partial attachment path.
        int viewType = judgeType(position);
        int groupPosition = getGroupPositionForPosition(position);
        if (viewType == TYPE_HEADER) {
            onBindHeaderViewHolder((BaseViewHolder) holder, groupPosition);
        } else if (viewType == TYPE_FOOTER) {
            onBindFooterViewHolder((BaseViewHolder) holder, groupPosition);
        } else if (viewType == TYPE_CHILD) {
            int childPosition = getChildPositionForPosition(groupPosition, position);
            // Payloads for to-do or activity children reach bindFilePayload but leave those rows
            // unchanged.
            bindFilePayload((BaseViewHolder) holder, groupPosition, childPosition, payloads);
        }

    }

    /**
     * 更新附件局部类型
     */
    private void bindFilePayload(BaseViewHolder holder, int groupPosition, int childPosition,
        List<Object> payloads) {
        //如果是附件条目
        if (getChildViewType(groupPosition, childPosition) == 13) {
            // Each payload is applied in order, which covers updates that RecyclerView merged into
            // one bind. Type 134 redraws status and progress, type 135 redraws the name, and any
            // other type or object is ignored.
            for (Object payload : payloads) {
                if (payload instanceof CardDetailPayload) {
                    CardDetailPayload p = (CardDetailPayload) payload;
                    // The entity is read again from groups so the newest loadProgress written into
                    // it is the one shown.
                    FileEntity fileEntity = (FileEntity) groups.get(groupPosition).getChildren()
                        .get(childPosition);
                    if (p.getType() == 134) {
                        bindFileStatus(holder, fileEntity, fileEntity.loadProgress);
                        QtLog.logError("文件上传进度：" + fileEntity.loadProgress);
                    } else if (p.getType() == 135) {
                        bindFileName(holder, fileEntity);
                    }
                }
            }

        }
    }

    /**
     * 加载文件图标
     *
     * @param view 图标控件
     * @param name 文件名
     * @param type 文件类型
     */
    private void loadFileIcon(ImageView view, String name, String type) {
        // Even local icon resources go through Glide, so they get the same center crop and 2dp
        // rounded corners, placeholder and error drawable as image thumbnails.
        int fileIcon = cn.valmeno.xrb.base.ui.helper.FileTypeUtils.getFileIcon(name, type);
        com.bumptech.glide.Glide.with(mContext)
            .load(Integer.valueOf(fileIcon))
            .placeholder(R.drawable.icon_default_spuare_round_corner_2)
            .error(R.drawable.icon_default_spuare_round_corner_2)
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
            .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                new RoundedCornersTransformation(DensityUtils.dp2px(mContext, 2.0F)))
            .into(view);
    }

    /**
     * @param view 加载圆角矩形图片
     * @param url  加载图片的地址
     */
    private void loadImage(ImageView view, String url) {

        //加载图片
        com.bumptech.glide.Glide.with(mContext)
            .load(url)
            .placeholder(R.drawable.icon_default_spuare_round_corner_2)
            .error(R.drawable.icon_default_spuare_round_corner_2)
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
            .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                new RoundedCornersTransformation(DensityUtils.dp2px(mContext, 2.0F)))
            .into(view);
    }

    /**
     * @param iv          加载头像
     * @param activityDTO 操作记录model
     */
    private void loadAvatar(ImageView iv, ActivityDTO activityDTO) {
        // Logged-out accounts show a fixed drawable and skip disk caching. Other accounts load
        // their avatar URL with full caching. Both are circle-cropped and fall back to the default
        // round avatar on error.
        if (activityDTO.isLogoutAccount()) {
            com.bumptech.glide.Glide.with(mContext)
                .load(Integer.valueOf(R.drawable.icon_user_logout_profile_photo))
                .error(R.drawable.icon_default_avatar_round)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                .into(iv);
        } else {
            com.bumptech.glide.Glide.with(mContext)
                .load(activityDTO.getOperationAvatarUrl())
                .error(R.drawable.icon_default_avatar_round)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                .into(iv);
        }
    }

    /**
     * 匹配清单中的链接
     */
    public SpannableString linkifyText(final Context context, SpannableString ss,
        final boolean isComplete) {
        String regex =
            "(((https?|ftp)://)|(www(\\.)){1})[-A-Za-z0-9+&@#/%?=~_|!:,;]+(\\.){1}[-A-Za-z0-9+&@#/:%=~_|.?]+";
        Pattern pattern = Pattern.compile(regex);
        // Spans set inside the loop do not change the text, so later match offsets stay valid.
        Matcher matcher = pattern.matcher(ss);
        while (matcher.find()) {
            final int start = matcher.start();
            final int end = matcher.end();
            final String url = ss.subSequence(start, end).toString();
            QtLog.logError("匹配清单中的链接 start = " + start + ",end = " + end + ",lenth = " + ss.length()
                + ",url = " + url);
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // A registered link listener takes precedence; only when none is set does the
                    // adapter open the link itself.
                    if (getOnLinkClickListener() != null) {
                        getOnLinkClickListener().onLinkClick(url);
                    } else {
                        openLink(url);
                    }

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // This applies only to the linked range, drawing over the row's text color. It
                    // removes the underline that ClickableSpan draws by default.
                    int colorId = isComplete ? R.color.kb_link_color_45 : R.color.kb_link_color;
                    ds.setColor(ContextCompat.getColor(context, colorId));
                    ds.setUnderlineText(false);    //去除超链接的下划线
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    private void openLink(String url) {
        QtLog.logError("匹配清单中的链接：url = " + url);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //加载地址必须完整
        String lowerUrlSpan = url.trim();
        if (!(lowerUrlSpan.startsWith("https://") || lowerUrlSpan.startsWith("http://")
            || lowerUrlSpan.startsWith("ftp://"))) {
            lowerUrlSpan = "http://" + lowerUrlSpan;
        }
        intent.setData(Uri.parse(lowerUrlSpan));
        mContext.startActivity(intent);

    }

    /**
     * @param holder     绑定附件名称
     * @param fileEntity 文件条目实体
     */
    private void bindFileName(BaseViewHolder holder, FileEntity fileEntity) {
        String fileName = fileEntity.attachmentDTO.name;
        //获取文件后缀名长度
        int lastIndexOf = fileName.lastIndexOf(".");
        // The suffix length counts the last dot. For example, "report.final.pdf" has its last dot
        // at index 12 and length 16, so 4 (".pdf") is passed. A name with no dot passes 0.
        int suffixLength = lastIndexOf != -1 ? fileName.length() - lastIndexOf : 0;
        EllipsizeTextView tvFileName = holder.get(R.id.tv_file_name);
        tvFileName.setEllipsizeText("...", suffixLength);
        tvFileName.setText(fileName);
    }

    /**
     * @param holder     绑定上传状态
     * @param fileEntity 附件条目实体
     * @param progress   上传进度
     */
    private void bindFileStatus(BaseViewHolder holder, FileEntity fileEntity, int progress) {
        // Each of the three branches sets the text, its color and both visibilities, so recycled
        // holders never keep a previous state. Status -1 shows the failure text and the reupload
        // action, status 1 shows the formatted size, and any other status counts as uploading with
        // the progress bar shown. INVISIBLE keeps the bar's space in the layout, whereas GONE on
        // the reupload text frees it.
        TextView tvFileSize = holder.get(R.id.tv_file_size);
        TextView tvReupload = holder.get(R.id.tv_reupload);
        //进度view
        ProgressBarView progressView = holder.get(R.id.progressBarView);

        //如果文件上传失败
        if (fileEntity.status == -1) {
            tvFileSize.setText("上传失败");
            tvFileSize.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_E9407D));
            tvReupload.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.INVISIBLE);
        } else if (fileEntity.status == 1) {
            // formatFileSize takes a string, so the numeric length is concatenated with an empty
            // string first.
            tvFileSize.setText(
                FileUtils.formatFileSize(fileEntity.attachmentDTO.length + ""));
            tvFileSize.setTextColor(
                ContextCompat.getColor(mContext, R.color.text_color_030E2C_85));
            tvReupload.setVisibility(View.GONE);
            progressView.setVisibility(View.INVISIBLE);
        } else {
            progressView.setThemeColor(themeColor);
            //上传中
            tvFileSize.setText("上传中");
            tvFileSize.setTextColor(
                ContextCompat.getColor(mContext, R.color.text_color_030E2C_85));
            //隐藏重新上传
            tvReupload.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            progressView.setCurrentProgress(progress);
        }
    }

    /**
     * 获取子项点击监听类
     *
     * @return 子项点击监听类
     */
    @Nullable
    public final ItemChildClickListener getOnItemChildClickListener() {
        // Every listener is read through its getter at click time, so setting or replacing one
        // takes effect without rebinding rows. A null listener makes the click do nothing, except
        // for links, which fall back to openLink.
        return onItemChildClickListener;
    }

    /**
     * Fired only by the operate button on type-3 to-do headers.
     */
    public GroupClickListener getOnGroupClickListener() {
        return onGroupClickListener;
    }

    /**
     * Fired after the click has toggled the checkbox, and before the row is refreshed from the
     * model.
     */
    public CheckBoxClickListener getOnCheckBoxClickListener() {
        return onCheckBoxClickListener;
    }

    public LinkClickListener getOnLinkClickListener() {
        return onLinkClickListener;
    }

    /**
     * Fired by the to-do name, the reupload text and the attachment progress bar, each passing its
     * own view.
     */
    public void setOnItemChildClickListener(ItemChildClickListener listener) {
        this.onItemChildClickListener = listener;
    }

    public void setOnGroupClickListener(GroupClickListener listener) {
        this.onGroupClickListener = listener;
    }

    public void setOnCheckBoxClickListener(CheckBoxClickListener listener) {
        this.onCheckBoxClickListener = listener;
    }

    public void setOnLinkClickListener(LinkClickListener listener) {
        this.onLinkClickListener = listener;
    }

    /**
     * 头部点击监听类
     */
    public interface GroupClickListener {
        /**
         * 头部被点击了
         *
         * @param adapter 适配器
         * @param view    被点击的View
         * @param group   组下标
         */
        void onGroupClick(GroupedRecyclerViewAdapter adapter, View view, int group);
    }

    /**
     * 子项点击监听类
     */
    public interface ItemChildClickListener {
        /**
         * 子项被点击了
         *
         * @param adapter 适配器
         * @param view    被点击的View
         * @param group   组下标
         * @param child   该组内子项下标
         */
        void onItemChildClick(GroupedRecyclerViewAdapter adapter, View view, int group, int child);
    }

    /**
     * 清单checkbox点击事件监听类
     */
    public interface CheckBoxClickListener {
        /**
         * 子项被点击了
         *
         * @param adapter  适配器
         * @param checkBox 被点击的复选框
         * @param group    组下标
         * @param child    该组内子项下标
         */
        void onCheckBoxClick(GroupedRecyclerViewAdapter adapter, CompoundButton checkBox, int group,
            int child);
    }

    /**
     * 链接点击事件监听类
     */
    public interface LinkClickListener {

        void onLinkClick(String url);

    }
}
