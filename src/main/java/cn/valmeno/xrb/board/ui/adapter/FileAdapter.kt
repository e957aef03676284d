/*
 * Shows attachments as rows with a name, an upload state and either an image thumbnail or a type
 * icon, and keeps a shared preview map in step with the image rows on screen. A full bind draws
 * the whole row and stores the item in the row's tag. Binds that carry an AttachmentPayload redraw
 * only the upload area or only the name. The attach and detach callbacks read that tag to add or
 * remove the row's icon view in ImagePreviewHelper's "page_main" map, so a row counts there only
 * once it has been fully bound.
 */
package cn.valmeno.xrb.board.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.valmeno.xrb.base.service.utils.DateUtils
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.FileUtils
import cn.valmeno.xrb.base.service.utils.FileTypeUtils as ImageTypeUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.glide.transformations.RoundedCornersTransformation
import cn.valmeno.xrb.base.ui.helper.FileTypeUtils
import cn.valmeno.xrb.base.ui.helper.preview.ImagePreviewHelper
import cn.valmeno.xrb.base.ui.widget.textview.EllipsizeTextView
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.domain.AttachmentPayload
import cn.valmeno.xrb.board.ui.domain.AttachmentVO
import cn.valmeno.xrb.board.ui.domain.ext.getSafeDownloadOSSUrl
import cn.valmeno.xrb.board.ui.widget.ProgressBarView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class FileAdapter(
    private val mContext: Context,
    list: MutableList<AttachmentVO>?
) : BaseQuickAdapter<AttachmentVO, BaseViewHolder>(R.layout.item_file_view, list) {

    init {
        // Clicks on these three views go to the adapter's child click listener. bindUploadStatus
        // leaves exactly one of them visible per row, so the clicked view also tells which upload
        // state the row was in.
        addChildClickViewIds(R.id.tv_reupload, R.id.progressBarView, R.id.iv_file_more)
    }

    private fun bindFileName(holder: BaseViewHolder, vo: AttachmentVO) {
        val name = vo.name
        // The last dot is used, so everything from it on stays visible when the name is
        // ellipsized. "report.pdf" gives 10 - 6 = 4, keeping ".pdf". "a.tar.gz" keeps ".gz". A
        // name with no dot gets 0.
        val index = name.lastIndexOf(".")
        val postfix = if (index != -1) {
            name.length - index
        } else {
            0
        }
        val view = holder.getView<EllipsizeTextView>(R.id.tv_file_name)
        view.setEllipsizeText("...", postfix)
        view.text = name
    }

    /**
     * Partial rebind: code 134 redraws only the status area with the item's current loadProgress,
     * so a progress tick does not reload the image. Code 135 redraws only the name. Other codes
     * and entries that are not AttachmentPayload are ignored.
     */
    override fun convert(holder: BaseViewHolder, item: AttachmentVO, payloads: List<Any>) {
        super.convert(holder, item, payloads)
        if (payloads.isEmpty()) {
            return
        }
        payloads.forEach { payload ->
            if (payload is AttachmentPayload) {
                if (payload.type == 134) {
                    this.bindUploadStatus(holder, item, item.loadProgress)
                } else if (payload.type == 135) {
                    this.bindFileName(holder, item)
                }
            }

        }
    }

    /**
     * The tag is set only at the end of the full convert, so a holder without an AttachmentVO tag
     * is skipped. For image attachments, the row's icon view goes into the "page_main" map under
     * the attachmentId's hashCode widened to Long.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val tag = holder.itemView.tag
        if (tag == null || tag !is AttachmentVO) {
            return
        }
        val oid = tag.attachmentId
        if (ImageTypeUtils.isImage(tag.type)) {
            val viewId = oid.hashCode().toLong()
            ImagePreviewHelper.getViewMap("page_main").put(viewId, holder.getView<ImageView>(R.id.iv_file_icon))
        }
    }

    /**
     * Uses the same type check and key as attach, so the entry added when the row appeared is
     * dropped when it leaves the window.
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val tag = holder.itemView.tag
        if (tag == null || tag !is AttachmentVO) {
            return
        }
        val oid = tag.attachmentId
        if (ImageTypeUtils.isImage(tag.type)) {
            val viewId = oid.hashCode().toLong()
            ImagePreviewHelper.getViewMap("page_main").remove(viewId)
        }
    }

    /**
     * Name and status are drawn first, then the icon. The tag is written last, and the attach and
     * detach callbacks read it.
     */
    override fun convert(holder: BaseViewHolder, item: AttachmentVO) {
        bindFileName(holder, item)
        // A full bind draws the stored progress. Later progress arrives through payload 134.
        bindUploadStatus(holder, item, item.loadProgress)
        val imageView = holder.getView<ImageView>(R.id.iv_file_icon)
        if (ImageTypeUtils.isImage(item.type)) {
            // A non-empty local path wins over the remote address. TextUtils.isEmpty is true for
            // null, so the !! below cannot fail.
            val imageUrl: Any = if (TextUtils.isEmpty(item.path)) {
                item.getSafeDownloadOSSUrl()
            } else {
                item.path!!
            }
            QtLog.logError("加载附件图片，url = $imageUrl")
            loadPreviewImage(imageView, imageUrl)
        } else {
            // The icon comes from the ui.helper FileTypeUtils, while the image check above uses
            // the service.utils FileTypeUtils imported as ImageTypeUtils.
            loadFileIcon(imageView, item.name, item.type)
        }
        holder.itemView.tag = item
    }

    /**
     * Status 1 and -1 are matched exactly, and every other value, 0 included, falls into the
     * in-progress branch. Each branch sets the visibility of all five status views, so a recycled
     * row keeps nothing from its previous state. progress is passed apart from vo, and both calls
     * in this class pass vo.loadProgress.
     */
    private fun bindUploadStatus(holder: BaseViewHolder, vo: AttachmentVO, progress: Int) {
        val tvUploadTime = holder.getView<TextView>(R.id.tv_upload_time)
        val divider = holder.getView<View>(R.id.divider)
        val tvFileSize = holder.getView<TextView>(R.id.tv_file_size)
        val tvReupload = holder.getView<TextView>(R.id.tv_reupload)
        val progressBarView = holder.getView<ProgressBarView>(R.id.progressBarView)
        val imMore = holder.getView<ImageView>(R.id.iv_file_more)
        when (vo.status) {
            1 -> {
                // 上传完成
                tvUploadTime.text = DateUtils.formatDate(vo.uploadTime, "yyyy/MM/dd HH:mm")
                tvUploadTime.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_030E2C_45))
                divider.visibility = View.VISIBLE
                tvFileSize.visibility = View.VISIBLE
                // 云空间文档显示“云空间文档”而不是文件大小
                if (FileTypeUtils.isFeishuDoc(vo.type)) {
                    tvFileSize.text = "云空间文档"
                } else {
                    tvFileSize.text = FileUtils.formatFileSize("${vo.length}")
                }
                tvReupload.visibility = View.GONE
                progressBarView.visibility = View.GONE
                imMore.visibility = View.VISIBLE
            }
            -1 -> {
                // 上传失败
                tvUploadTime.text = "上传失败"
                tvUploadTime.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_E9407D))
                divider.visibility = View.GONE
                tvFileSize.visibility = View.GONE
                tvReupload.visibility = View.VISIBLE
                progressBarView.visibility = View.GONE
                imMore.visibility = View.GONE
            }
            else -> {
                // 上传中
                tvUploadTime.text = "上传中"
                tvUploadTime.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_030E2C_85))
                tvReupload.visibility = View.GONE
                divider.visibility = View.GONE
                tvFileSize.visibility = View.GONE
                tvReupload.visibility = View.GONE
                progressBarView.visibility = View.VISIBLE
                progressBarView.setThemeColor(123345)
                progressBarView.setCurrentProgress(progress)
                imMore.visibility = View.GONE
            }
        }
    }

    /**
     * Both loaders share one Glide chain: a single placeholder and error drawable,
     * DiskCacheStrategy.ALL, then CenterCrop followed by 2dp rounded corners. The transforms run
     * in that order, so the corners are cut on the cropped bitmap.
     */
    private fun loadFileIcon(view: ImageView, fileName: String, type: String) {
        val fileIcon = FileTypeUtils.getFileIcon(fileName, type)
        Glide.with(mContext).load(fileIcon).placeholder(R.drawable.icon_default_spuare_round_corner_2)
                .error(R.drawable.icon_default_spuare_round_corner_2).diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(com.bumptech.glide.load.resource.bitmap.CenterCrop(), RoundedCornersTransformation(DensityUtils.dp2px(mContext, 2.0f))).into(view)
    }

    /**
     * url is typed Any? because it is either the local path String or whatever
     * getSafeDownloadOSSUrl returns, and Glide picks a loader by the model's type.
     */
    private fun loadPreviewImage(view: ImageView, url: Any?) {
        Glide.with(mContext).load(url).placeholder(R.drawable.icon_default_spuare_round_corner_2)
                .error(R.drawable.icon_default_spuare_round_corner_2).diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(com.bumptech.glide.load.resource.bitmap.CenterCrop(), RoundedCornersTransformation(DensityUtils.dp2px(mContext, 2.0f))).into(view)
    }
}
