package cn.valmeno.xrb.board.ui.widget.dragadapter.helper

/**
 * The board's scale while a card is dragged. The board adapter takes one for its list provider,
 * which keeps the board at its full size, so it holds nothing.
 */
class ScaleHelper
