package cn.valmeno.xrb.board.ui.widget.dragadapter.base;

/**
 * An item that DragHelper may pick up (isCanDrag) and move to another place in its list (isCanMove).
 */
public interface Draggable {

    boolean isCanDrag();

    boolean isCanMove();
}
