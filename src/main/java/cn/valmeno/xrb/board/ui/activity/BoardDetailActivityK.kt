package cn.valmeno.xrb.board.ui.activity

import cn.valmeno.xrb.base.ui.activity.KBLoginActivity

/**
 * The board screen (/board/detail/board/index), which CreateBoardActivity opens on a new board.
 * Only the class its starters name stands here; the screen itself comes with issue 15.
 */
abstract class BoardDetailActivityK : KBLoginActivity()
