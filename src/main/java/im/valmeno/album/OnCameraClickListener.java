package im.valmeno.album;

import android.view.View;

/** The camera cell of the album grid was tapped. */
public interface OnCameraClickListener {

    void onCameraClick(View view, int position);
}
