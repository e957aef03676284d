/*
 * Shared base for converters. Every dependency is resolved lazily through ServiceRouter with the
 * same serviceToken, so nothing is looked up until a subclass first uses it. After that, each
 * value is cached for the life of the converter.
 */
package cn.valmeno.xrb.board.service.converter

import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.DBService
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.valmeno.xrb.board.service.api.KanbanApi
import cn.valmeno.xrb.board.service.dao.AisleDao
import cn.valmeno.xrb.board.service.dao.BoardDao
import cn.valmeno.xrb.board.service.dao.CardActivityDao
import cn.valmeno.xrb.board.service.dao.CardDao
import cn.valmeno.xrb.board.service.dao.CardRelationDao

abstract class BaseConverter(val serviceToken: String) {
    /**
     * All five DAOs below are built over this one service's dbManager, so they share the database
     * registered under the token.
     */
    private val dbService: DBService by lazy { ServiceRouter.getService(serviceToken, DBService::class.java) }

    val boardsDao: BoardDao by lazy { BoardDao(dbService.dbManager) }
    val aisleDao: AisleDao by lazy { AisleDao(dbService.dbManager) }
    val cardsDao: CardDao by lazy { CardDao(dbService.dbManager) }
    val activityDao: CardActivityDao by lazy { CardActivityDao(dbService.dbManager) }
    val cardRelationDao: CardRelationDao by lazy { CardRelationDao(dbService.dbManager) }
    val eventBusService by lazy { ServiceRouter.getService(serviceToken, EventBusService::class.java) }
    /**
     * A Retrofit proxy for KanbanApi, made by the HttpService registered under the token and
     * created only once, on first access.
     */
    val boardApi: KanbanApi by lazy { ServiceRouter.getService(serviceToken, HttpService::class.java).create(KanbanApi::class.java) }
    val dbOperationService by lazy { ServiceRouter.getService(serviceToken, BoardDbOperationService::class.java) }
}
