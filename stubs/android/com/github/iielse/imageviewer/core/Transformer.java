// Stand-in for iielse ImageViewer's Transformer (com.github.iielse:imageviewer, not served): the on-screen
// view a photo's opening transition starts from. This viewer opens without that transition.
package com.github.iielse.imageviewer.core;

import android.widget.ImageView;

public interface Transformer {
    ImageView getView(long key);
}
