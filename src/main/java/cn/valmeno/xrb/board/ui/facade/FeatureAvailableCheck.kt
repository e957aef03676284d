/*
 * Checks inside runOnUi whether the pay service allows the given features, and posts the answer to
 * data.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.MutableLiveData
import im.valmeno.xrb.PayFeatures

/**
 * 卡片详情等付费功能校验。
 */
internal suspend fun CardDetailFacadeV2.checkFeatureAvailable(
    data: MutableLiveData<Boolean>,
    features: PayFeatures
) {
    runOnUi {
        val available = getPayService().isFeatureAvailable(features)
        // postValue can be called from any thread and hands the value to observers on the main
        // thread.
        data.postValue(available)
    }
}
