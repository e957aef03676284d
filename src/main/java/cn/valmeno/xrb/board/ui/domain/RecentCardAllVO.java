package cn.valmeno.xrb.board.ui.domain;

import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO;

import java.util.List;

/**
 * The home page's section of cards whose deadline is near.
 */
public class RecentCardAllVO {

    /**
     * 卡片列表
     */
    public List<ComplexCardDTO> cardVOList;
}
