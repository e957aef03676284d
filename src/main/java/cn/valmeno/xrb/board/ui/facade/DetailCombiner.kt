package cn.valmeno.xrb.board.ui.facade

import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import cn.valmeno.xrb.board.ui.domain.AttachmentVO
import cn.valmeno.xrb.board.ui.domain.CardComplexDetailVO
import cn.valmeno.xrb.board.ui.domain.CardTodoVO
import cn.valmeno.xrb.board.ui.domain.ext.toComplexCardVO

import com.chad.library.adapter.base.entity.node.BaseNode

import io.reactivex.functions.Function3

class DetailCombiner(private val dto: ComplexCardDTO) :
    Function3<List<CardTodoVO>, List<AttachmentVO>, List<BaseNode>, CardComplexDetailVO> {

    override fun apply(
        todoItems: List<CardTodoVO>,
        files: List<AttachmentVO>,
        cardRealtions: List<BaseNode>
    ): CardComplexDetailVO {
        // The DTO is converted again on every apply call.
        return CardComplexDetailVO(dto.toComplexCardVO(), todoItems, files, cardRealtions)
    }
}
