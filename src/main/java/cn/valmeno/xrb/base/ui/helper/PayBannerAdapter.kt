package cn.valmeno.xrb.base.ui.helper

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.ui.R
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils

/**
 * Supplies the banner's pages: each PayFunctionInfo gets a pay_function_banner_view layout held by
 * a PayBannerHolder, and binding only fills holders of that type.
 */
class PayBannerAdapter(dataList: List<PayFunctionInfo>? = null) :
  BannerAdapter<PayFunctionInfo, RecyclerView.ViewHolder>(dataList) {

  override fun onBindView(
    holder: RecyclerView.ViewHolder, data: PayFunctionInfo, position: Int, size: Int
  ) {
    (holder as? PayBannerHolder)?.bind(data)
  }

  override fun onCreateHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    // The inflated layout must contain the view ids that PayBannerHolder looks up in its
    // constructor.
    val view = BannerUtils.getView(parent, R.layout.pay_function_banner_view)
    return PayBannerHolder(view)
  }
}
