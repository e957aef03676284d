/*
 * A page of recent boards, plus flags for whether the data is complete and whether more pages
 * remain.
 */
package cn.valmeno.xrb.board.ui.domain;

import cn.valmeno.xrb.board.sdk.model.BoardDTO;

import java.util.List;

public class RecentBoardAllVO {

    /**
     * 看板列表
     */
    public List<BoardDTO> boardVOList;
    //是否是全量的数据
    public boolean isWholeBoard;
    //还有更多
    public boolean hasMore;

    /**
     * Prints only the board list; both flags are left out.
     */
    @Override
    public String toString() {
        return "RecentBoardAllVO{" +
                "boardVOList=" + boardVOList +
                '}';
    }
}
