package im.valmeno.album.widget.photoview;

import android.view.View;
import android.widget.ImageView;

/**
 * Pinch, double-tap zoom and drag for an ImageView (the served PhotoView library does the
 * gestures), with the album's tap listeners: a tap on the photo, a tap beside it, a tap anywhere
 * on the view.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }

    private OnViewTapListener viewTapListener;
    private OnPhotoTapListener photoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
        // The library calls this for taps that are not on the photo (all taps while no photo
        // listener is set).
        super.setOnViewTapListener((view, x, y) -> {
            if (viewTapListener != null) viewTapListener.onViewTap(view, x, y);
            if (photoTapListener != null) photoTapListener.onOutsidePhotoTap();
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
        super.setOnPhotoTapListener(listener == null ? null : listener::onPhotoTap);
    }
}
