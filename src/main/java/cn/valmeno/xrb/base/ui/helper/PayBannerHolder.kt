package cn.valmeno.xrb.base.ui.helper

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.ui.R
import cn.valmeno.xrb.base.ui.widget.RoundImageView

/**
 * Holds the views of one banner page, found once when the holder is built. bind copies a
 * PayFunctionInfo's color, title, description and icon into those views. The layout must contain
 * all three ids, because a missing view fails when it is stored in a non-null property.
 */
class PayBannerHolder(view: View) : RecyclerView.ViewHolder(view) {

  private val rootView = view

  private val titleView: TextView = view.findViewById(R.id.tv_function_name)

  private val describeView: TextView = view.findViewById(R.id.tv_function_describe)

  private val iconView: RoundImageView = view.findViewById(R.id.iv_function_icon)

  fun bind(payFunctionInfo: PayFunctionInfo) {
    rootView.setBackgroundColor(payFunctionInfo.backgroundColor)
    titleView.text = payFunctionInfo.title
    describeView.text = payFunctionInfo.describe
    iconView.setImageResource(payFunctionInfo.iconRes)
  }
}
