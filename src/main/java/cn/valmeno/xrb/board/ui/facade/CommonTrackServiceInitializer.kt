/*
 * Supplies CommonTrackService by looking it up through ServiceRouter each time the object is
 * invoked.
 */
package cn.valmeno.xrb.board.ui.facade

import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.ma.sdk.CommonTrackService

object CommonTrackServiceInitializer: () -> CommonTrackService {
    override fun invoke(): CommonTrackService {
        return ServiceRouter.getService(CommonTrackService::class.java)
    }
}
