// Stand-in for iielse ImageViewer's Photo (com.github.iielse:imageviewer, not served): one image of the
// viewer, known by its id; getUri() is where the viewer loads it from.
package com.github.iielse.imageviewer.core;

public interface Photo {
    long id();

    int itemType();

    String getUri();
}
