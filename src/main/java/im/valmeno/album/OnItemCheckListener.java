package im.valmeno.album;

import android.widget.CompoundButton;

/** The check box of the file at position was tapped; it already shows its new state. */
public interface OnItemCheckListener {

    void onCheckedClick(CompoundButton button, int position);
}
