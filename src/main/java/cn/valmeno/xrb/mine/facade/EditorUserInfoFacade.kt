/*
 * Holds state for a user-info editing screen. The two services are resolved lazily, the user
 * service under this instance's serviceToken.
 */
package cn.valmeno.xrb.mine.facade

import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.ui.BaseFacade
import cn.valmeno.xrb.ma.sdk.CommonTrackService
import cn.valmeno.xrb.user.sdk.UserService

import kotlin.properties.Delegates

class EditorUserInfoFacade(private val serviceToken: String) : BaseFacade() {

    private val userService by lazy {
        ServiceRouter.getService(
            serviceToken,
            UserService::class.java
        )
    }
    private val maService by lazy { ServiceRouter.getService(CommonTrackService::class.java) }

    /**
     * Delegates.notNull throws if oldText or type is read before being assigned, so the screen
     * must set both first.
     */
    var oldText by Delegates.notNull<String>()

    var type by Delegates.notNull<Int>()

    companion object

}
