/*
 * Maps a board id, used as the primary key, to a theme color, so each board has at most one row.
 */
package cn.valmeno.xrb.board.service.model.db;

import androidx.annotation.Keep;

import im.valmeno.dbmanager.db.annotation.Column;
import im.valmeno.dbmanager.db.annotation.Table;

@Table(name = "board_theme_table")
@Keep
public class BoardThemeDO {
    /** 看板id */
    @Column(name = "id", isId = true)
    public String boardId;
    /** 看板颜色 */
    @Column(name = "color")
    public long color;

}
