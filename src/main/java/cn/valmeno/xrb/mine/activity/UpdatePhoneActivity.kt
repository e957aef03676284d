/*
 * Opens the phone-number change flow in a QMUI fragment activity whose first fragment is
 * UpdatePhoneHomeFragment. The current number is passed in the bundle given to intentOf. Fragments
 * are placed in the custom_id_update_phone container.
 */
package cn.valmeno.xrb.mine.activity

import android.content.Context
import android.os.Bundle
import cn.valmeno.xrb.base.ui.activity.KBQMUILoginFragmentActivity
import cn.valmeno.xrb.mine.R
import cn.valmeno.xrb.mine.fragment.UpdatePhoneHomeFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import com.qmuiteam.qmui.arch.annotation.DefaultFirstFragment

@DefaultFirstFragment(UpdatePhoneHomeFragment::class)
class UpdatePhoneActivity : KBQMUILoginFragmentActivity() {
    companion object {
        fun launch(context: Context, phoneNumber: String) {
            val bundle = Bundle()
            // The first fragment must read this number back with the same "phoneNumber" key.
            bundle.putString("phoneNumber", phoneNumber)
            context.startActivity(QMUIFragmentActivity.intentOf(context, UpdatePhoneActivity::class.java, UpdatePhoneHomeFragment::class.java, bundle))
        }
    }


    override fun getContextViewId(): Int {
        return R.id.custom_id_update_phone
    }
}
