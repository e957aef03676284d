/*
 * Search results held as two separate lists, one of boards and one of full card records.
 */
package cn.valmeno.xrb.board.ui.domain;

import cn.valmeno.xrb.board.sdk.model.BoardDTO;
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO;

import java.util.List;

/**
 * 搜索结果集
 */

public class SearchDetailVO {

    public List<BoardDTO> boardDTOList;
    public List<ComplexCardDTO> cardDTOList;
}
