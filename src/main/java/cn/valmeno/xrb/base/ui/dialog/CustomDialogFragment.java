/*
 * Dialog fragment whose layout id is held in a field and whose view binding is done by a
 * ViewConvertListener. The listener is also written to the saved state so it can be restored with
 * the fragment.
 */
package cn.valmeno.xrb.base.ui.dialog;

import android.os.Bundle;

import androidx.annotation.Nullable;

public class CustomDialogFragment extends BaseDialogFragment {

  private ViewConvertListener listener;

  @Override protected void convertView(ViewHolder holder, BaseDialogFragment dialog) {
    if (listener != null) {
      listener.convert(holder, dialog);
    }
  }

  @Override public int getLayoutId() {
    // Returns the field as it stands, so it must hold a valid layout before the view is created.
    return layoutId;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (null != savedInstanceState) {
      // The restored listener is whatever ViewConvertListener.CREATOR builds, and its convert does
      // nothing.
      listener = savedInstanceState.getParcelable("listener");
    }
  }

  @Override public void onDestroyView() {
    // Dropping the listener here means a view created again without it set skips binding.
    listener = null;
    super.onDestroyView();
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("listener", listener);
  }
}
