/*
 * Callback that delivers a single string result to its caller.
 */
package cn.valmeno.xrb.board.ui.helper;

public interface StringCallback {
    void onResult(String str);
}
