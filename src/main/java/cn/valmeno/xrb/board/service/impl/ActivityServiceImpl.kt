/*
 * Implements ActivityService as an ARouter-routed component that keeps the Token passed to
 * init(Token) as a string and uses it to fetch a KanbanApi client and a BoardDbOperationService
 * from ServiceRouter, each resolved lazily on first use.
 */
package cn.valmeno.xrb.board.service.impl

import android.content.Context

import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.board.service.ActivityService
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.valmeno.xrb.board.service.api.KanbanApi

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.model.Token

@Route(path = "/board_service/activity/service/index")
class ActivityServiceImpl : ActivityService {
    /**
     * Reading serviceToken here means first access before init(Token) throws, as the property is
     * lateinit.
     */
    private val boardApi by lazy {
        ServiceRouter.getService(serviceToken, HttpService::class.java).create(KanbanApi::class.java)
    }

    private val dbOperationService by lazy {
        ServiceRouter.getService(serviceToken, BoardDbOperationService::class.java)
    }

    /**
     * 用于获取其他服务的token
     */
    private lateinit var serviceToken: String

    override fun init(context: Context) {

    }

    override fun init(token: Token) {
        serviceToken = token.toStringToken()
    }
}
