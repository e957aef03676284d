package cn.valmeno.xrb.board.ui.widget.dragadapter.model;

/**
 * An item that says whether its view shows (View.VISIBLE, View.INVISIBLE or View.GONE).
 */
public interface VisibleItem {

    int getVisibility();
}
