/*
 * Represents one row of a sectioned card list: either a header carrying a title, the total card
 * count and a has-more flag, or a card row wrapping a ComplexCardDTO. Card rows compare by card
 * id, so the same card from different loads counts as one item, while headers fall back to the
 * parent's equality.
 */
package cn.valmeno.xrb.mine.model;

import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO;

import com.chad.library.adapter.base.entity.JSectionEntity;

public class CardSection extends JSectionEntity {

    /**
     * 是否显示卡片头部
     */
    private boolean isHeader;

    /**
     * 头部信息，仅用于header
     */
    public String header;

    /**
     * 详细的卡片信息
     */
    public ComplexCardDTO t;

    /**
     * 总卡片数
     */
    private int totalCount;

    /**
     * 是否有更多
     */
    private boolean hasMore;


    public CardSection(boolean isHeader, String header, int totalCount) {
        this.isHeader = isHeader;
        this.header = header;
        this.totalCount = totalCount;
        this.t = null;
    }

    /**
     * A card row leaves totalCount at 0 and hasMore false; those fields only carry meaning on
     * headers.
     */
    public CardSection(ComplexCardDTO t) {
        this.isHeader = false;
        this.header = null;
        this.t = t;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof CardSection)) {
            return false;
        }
        final CardSection that = (CardSection) obj;
        // If either side is a header or has no card, there are no ids to compare, so the parent's
        // equals decides.
        if (isHeader || t == null || that.isHeader || that.t == null) {
            return super.equals(that);
        }
        return t.getId().equals(that.t.getId());
    }

    @Override
    public int hashCode() {
        return isHeader ? super.hashCode() : t.getBoardId().hashCode() + t.getId().hashCode();
    }

    @Override
    public boolean isHeader() {
        return isHeader;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
