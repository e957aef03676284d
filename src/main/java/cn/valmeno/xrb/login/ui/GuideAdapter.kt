/*
 * Binds each LoginItem to the guide page layout: the title and description go into text views, and
 * Glide loads item.level into the large image view; the adapter keeps no state beyond its list.
 */
package cn.valmeno.xrb.login.ui

import android.widget.ImageView
import cn.valmeno.xrb.login.LoginItem
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class GuideAdapter @JvmOverloads constructor(list: MutableList<LoginItem>? = null) :
    BaseQuickAdapter<LoginItem, BaseViewHolder>(
        R.layout.login_item_guide_view, list
    ) {
    override fun convert(helper: BaseViewHolder, item: LoginItem) {
        helper.setText(R.id.tv_title, item.title)
        helper.setText(R.id.tv_desc, item.desc)
        val bigPic = helper.getView<ImageView>(R.id.iv_big_pic)
        // Glide loads whatever level holds into iv_big_pic, using DiskCacheStrategy.ALL as
        // given.
        Glide.with(context).load(item.level).diskCacheStrategy(DiskCacheStrategy.ALL).into(
            bigPic
        )
    }
}
