/*
 * Bundles one board's record with its aisle views, card lists grouped by string key, and an
 * ownership flag.
 */
package cn.valmeno.xrb.board.ui.domain;

import androidx.annotation.Keep;

import cn.valmeno.xrb.board.sdk.model.BoardDTO;

import java.util.List;
import java.util.Map;

@Keep
public class BoardDetailVO {

    public BoardDTO boardDTO;

    public List<AisleVO> aisleVOList;

    public Map<String, List<CardVO>> updateAisleCardList;

    public boolean isOwnKanban;

}
