package cn.valmeno.xrb.board.ui.domain

import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * Every field has a default, so an empty detail can be built with no arguments.
 */
data class CardComplexDetailVO(
        val complexCardVO: ComplexCardVO? = null, //卡片详情
        val todos: List<CardTodoVO> = ArrayList(),
        val attachments: List<AttachmentVO> = ArrayList(),
        val cardRelations: List<BaseNode> = listOf(),
        val isOwnKanban: Boolean = false
)
