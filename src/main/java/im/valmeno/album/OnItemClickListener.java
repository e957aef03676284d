package im.valmeno.album;

import android.view.View;

/** A file of the grid, or a folder of the folder list, was tapped. */
public interface OnItemClickListener {

    void onItemClick(View view, int position);
}
