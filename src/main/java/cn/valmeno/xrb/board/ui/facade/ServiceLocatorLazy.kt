package cn.valmeno.xrb.board.ui.facade

import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.LanderService

/** A service of the signed-in account, looked up on first use. */
inline fun <reified T> serviceLocatorLazy(): Lazy<T> = lazy {
    ServiceRouter.getService(ServiceRouter.getService(LanderService::class.java).lander.tag, T::class.java)
}
