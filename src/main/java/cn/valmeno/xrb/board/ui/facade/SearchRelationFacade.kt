/*
 * Searches boards and cards by keyword for one card, marks each result as checked when the card
 * already has a relation to it, and groups the results into titled root nodes for a tree adapter.
 * searchRelations zips the board query with the card query and delivers a single combined list on
 * the main thread. addCardRelation and removeCardRelation send relation changes through the card
 * message service in the background. Both services are looked up by serviceToken on first use.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.MutableLiveData

import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.ui.BaseViewModel
import cn.valmeno.xrb.board.sdk.model.CardRelationDTO
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.valmeno.xrb.board.ui.adapter.ItemBoardNode
import cn.valmeno.xrb.board.ui.adapter.ItemCardNode
import cn.valmeno.xrb.board.ui.domain.node.RootFooterNode
import cn.valmeno.xrb.board.ui.domain.node.RootNode
import cn.zenranix.socket.sdk.CardSendMessageService

import com.chad.library.adapter.base.entity.node.BaseNode

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SearchRelationFacade(
    val serviceToken: String,
    val boardId: String,
    val cardId: String,
) : BaseViewModel() {

    /**
     * Lazy, so the service lookup happens on first access rather than at construction.
     */
    private val dbOperationService: BoardDbOperationService by lazy {
        ServiceRouter.getService(serviceToken, BoardDbOperationService::class.java)
    }

    private val cardMessageService: CardSendMessageService by lazy {
        ServiceRouter.getService(serviceToken, CardSendMessageService::class.java)
    }

    private fun queryRelations(): List<CardRelationDTO>? {
        return dbOperationService.listCardRelations(cardId)
    }

    /**
     * listBoardIds runs at once on the calling thread when searchRelations is called, not when the
     * Observable is subscribed. If it returns null or empty, an empty list is emitted and cards
     * are never queried.
     */
    private fun loadCardNodes(keyWord: String): Observable<List<ItemCardNode>> {
        val boardIds = this.dbOperationService.listBoardIds()
        return if (boardIds.isNullOrEmpty()) {
            Observable.just(emptyList())
        } else {
            // This Observable has no scheduler of its own, so the card query runs on the thread
            // that subscribes to it inside the zip.
            Observable.create { emitter ->
                val relationsObj = queryRelations()
                val cardRelations = relationsObj?.filter { it.relationType == "card" }
                val cards = dbOperationService.listComplexCards(keyWord)
                emitter.onNext(
                    cards?.map { card ->
                        val baseCard = ItemCardNode(card)
                        // The == true turns a null relation list into false. For example, a card
                        // relation with relationId "c1" checks only the card whose id is "c1".
                        baseCard.checked = cardRelations?.any { it.relationId == card.id } == true
                        baseCard
                    } ?: emptyList())
                emitter.onComplete()
            }
        }
    }

    private fun loadBoardNodes(keyWord: String): Observable<List<ItemBoardNode>> {
        return Observable.create<List<ItemBoardNode>> { emitter ->
            val relationsObj = queryRelations()
            // Only relations of type "kanban" count for boards, matched against the board id in
            // the same way as cards.
            val kanbanRelationIds = relationsObj?.filter { it.relationType == "kanban" }

            val nodes =
                dbOperationService.listBoardsOfKanbanGroup(keyWord)?.map { boardDTO ->
                    val node = ItemBoardNode(boardDTO)
                    node.checked =
                        kanbanRelationIds?.any { it.relationId == boardDTO.id } == true
                    node
                } ?: emptyList()
            emitter.onNext(nodes)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
    }

    fun countRelations(): Int {
        return dbOperationService.countCards(cardId)
    }

    var sortBase = 0xffd64e

    fun searchRelations(keyWord: String): Observable<List<BaseNode>> {
        // zip waits until each source has emitted its list, then emits one combined result. An
        // error in either source fails the whole search.
        return Observable.zip(
            loadBoardNodes(keyWord), loadCardNodes(keyWord),
            SearchResultZipper.instance
        ).observeOn(AndroidSchedulers.mainThread())
    }

    companion object {
        private class SearchResultZipper :
            BiFunction<List<ItemBoardNode>, List<ItemCardNode>, List<BaseNode>> {

            companion object {
                /**
                 * The zipper keeps no state, so one shared instance serves every search.
                 */
                val instance = SearchResultZipper()
            }

            override fun apply(
                boardNodes: List<ItemBoardNode>,
                cardNodes: List<ItemCardNode>
            ): List<BaseNode> {
                return combineResults(boardNodes, cardNodes)
            }

            private fun combineResults(
                boardNodes: List<ItemBoardNode>,
                cardNodes: List<ItemCardNode>
            ): List<BaseNode> {
                val rootNodes = mutableListOf<BaseNode>()
                if (cardNodes.isNotEmpty()) {
                    // Only the first three cards are shown directly; the rest go into the footer node
                    val cardList = mutableListOf<BaseNode>()
                    val footerNode =
                        if (cardNodes.size > 3) {
                            cardList.addAll(cardNodes.subList(0, 3))
                            RootFooterNode(
                                childNode = mutableListOf<BaseNode>().also {
                                    it.addAll(cardNodes.subList(3, cardNodes.size))
                                })
                        } else {
                            cardList.addAll(cardNodes)
                            null
                        }
                    rootNodes.add(
                        RootNode("卡片(${cardNodes.size})", cardList, footerNode)
                    )
                }

                // Boards go into one root with no footer and are added after the card root, so
                // cards are listed first.
                if (boardNodes.isNotEmpty()) {
                    rootNodes.add(
                        RootNode("看板(${boardNodes.size})", boardNodes.toMutableList())
                    )
                }
                // Empty when neither query found anything.
                return rootNodes
            }
        }
    }

    fun addCardRelation(
        relationId: String,
        relationType: String,
        kanbanId: String?
    ): MutableLiveData<Any?> {
        val resultLiveData = MutableLiveData<Any?>()
        launch {
            runInBackground {
                // New relation is placed one step after the highest existing position
                val maxRelation =
                    queryRelations()?.maxByOrNull { it.position }
                // For example, if the highest existing position is 0x200000, the new relation gets
                // 0x300000. With no relations it gets 0x100000.
                val position = (maxRelation?.position ?: 0L) + 0x100000
                cardMessageService.sendCardReassignTimed(
                    boardId, cardId,
                    relationId, relationType, kanbanId, position
                )
            }
        }
        return resultLiveData
    }

    fun removeCardRelation(
        relationId: String,
        relationType: String,
        kanbanId: String?
    ): MutableLiveData<Any?> {
        val resultLiveData = MutableLiveData<Any?>()
        launch {
            runInBackground {
                // Removal sends the same identifiers that were used to add the relation, with no
                // position.
                cardMessageService.sendCardDeleteAt(
                    boardId, cardId,
                    relationId, relationType, kanbanId
                )
            }
        }
        return resultLiveData
    }
}
