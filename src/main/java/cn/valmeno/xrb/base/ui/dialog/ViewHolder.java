/*
 * Looks up views under one root view and caches each result by id.
 */
package cn.valmeno.xrb.base.ui.dialog;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

  private SparseArray<View> views;
  private View itemView;

  private ViewHolder(View itemView) {
    this.itemView = itemView;
    this.views = new SparseArray<>();
  }

  public static ViewHolder create(View itemView) {
    return new ViewHolder(itemView);
  }

  public <T extends View> T getView(int viewId) {
    // A cache hit skips findViewById; a miss searches the root and stores the result, even null.
    View view = views.get(viewId);
    if (view == null) {
      view = itemView.findViewById(viewId);
      views.put(viewId, view);
    }
    // The cast is unchecked, so asking for the wrong view type fails with ClassCastException at
    // the caller.
    return (T) view;
  }
}
