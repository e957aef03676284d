/*
 * Carries an AttachmentDTO with board id, card id and index.
 */
package cn.valmeno.xrb.board.sdk.event

import cn.valmeno.xrb.board.sdk.model.AttachmentDTO

class AttachmentEvent(val index: Int, val boardId: String, val cardId: String, val attachmentDTO: AttachmentDTO)
