package cn.valmeno.xrb.board.ui.widget.dragadapter.base;

/**
 * An item of a BaseItemAdapter that DragHelper may carry out of its own list into another one.
 */
public abstract class DragItemBase {

    /**
     * Whether the item may be dropped into another list than the one it started in.
     */
    public abstract boolean isCanChangeRecycler();
}
