// Stand-in for iielse ImageViewer's OverlayCustomizer (com.github.iielse:imageviewer, not served): supplies a
// view laid over the photos (null for none).
package com.github.iielse.imageviewer.core;

import android.view.View;
import android.view.ViewGroup;

public interface OverlayCustomizer {
    View provideView(ViewGroup parent);
}
