// Stand-in for iielse ImageViewer's DataProvider (com.github.iielse:imageviewer, not served): the photos the
// viewer pages through.
package com.github.iielse.imageviewer.core;

import java.util.List;

public interface DataProvider {
    List<Photo> loadInitial();
}
