/*
 * Loads a board's aisles and cards, groups the cards by aisle in position order, and posts a view
 * object. In it, each aisle holds its full card list plus the subset that filterCards keeps.
 * Database reads and assembly run on the IO dispatcher, and every aisle is flagged as being in
 * filter mode.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.MutableLiveData
import cn.valmeno.xrb.board.ui.domain.AisleVO
import cn.valmeno.xrb.board.ui.domain.BoardDetailVO
import cn.valmeno.xrb.board.ui.domain.ext.toAisleVO
import cn.valmeno.xrb.board.ui.domain.ext.toCardVO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 筛选卡片并返回结果
 */
suspend fun BoardDetailFacade.postFilterCard(data: MutableLiveData<BoardDetailVO>) {
    // boardDto must already be loaded, because a null here throws before any query runs.
    val boardVO = boardDto!!
    val aisles = withContext(Dispatchers.IO) {
        dbOperationService.listAislesByFlag(boardId, false)
    }
    val cards = withContext(Dispatchers.IO) {
        dbOperationService.listCardsOfAisle(boardId, false).map { it.toCardVO() }
    }
    val needCards = cards.toMutableList()
    val vo = withContext(Dispatchers.IO) {
        BoardDetailVO().apply {
            boardDTO = boardVO
            // With no aisles, aisleVOList is left at its default.
            if (aisles.isNotEmpty()) {
                val aisleVOList = mutableListOf<AisleVO>()
                for (aisle in aisles) {
                    val aisleVO = aisle.toAisleVO().apply {
                        filterMode = true
                    }
                    if (needCards.isNotEmpty()) {
                        val currentAisleCards =
                            needCards.asSequence().filter(AisleCardFilter(aisle)).toMutableList()
                        // The cards are sorted before they are stored and before filterCards sees
                        // them.
                        currentAisleCards.sortWith(CardVoPositionComparator)
                        aisleVO.cardVOList.addAll(currentAisleCards)
                        // 设置筛选后的卡片数据
                        val currentFilterCards = filterCards(currentAisleCards)
                        if (currentFilterCards.isNotEmpty()) {
                            aisleVO.filterCardVOList.addAll(currentFilterCards)
                        }
                        // Removing this aisle's cards shrinks the pool, so later aisles scan fewer
                        // cards.
                        needCards.removeAll(currentAisleCards)
                    }
                    aisleVOList.add(aisleVO)
                }
                this.aisleVOList = aisleVOList
            }
        }
    }
    data.postValue(vo)
}
