/*
 * Callback that binds a dialog's views, made Parcelable so a dialog can put it in its saved state.
 * It writes no data, so unparcelling always produces a listener whose convert does nothing.
 */
package cn.valmeno.xrb.base.ui.dialog;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class ViewConvertListener implements Parcelable{

  protected abstract void convert(ViewHolder holder, BaseDialogFragment dialog);

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Nothing is written, so no subclass fields survive parcelling.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {

  }

  public ViewConvertListener() {
  }

  protected ViewConvertListener(Parcel in) {
  }

  public static final Creator<ViewConvertListener> CREATOR = new Creator<ViewConvertListener>() {

    @Override public ViewConvertListener createFromParcel(Parcel source) {
      // Without any parcelled data, the original callback cannot be rebuilt, so this anonymous
      // subclass stands in with an empty convert.
      return new ViewConvertListener(source) {

        @Override protected void convert(ViewHolder holder, BaseDialogFragment dialog) {

        }
      };
    }

    @Override public ViewConvertListener[] newArray(int size) {
      return new ViewConvertListener[size];
    }
  };

}
