package im.valmeno.album.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The image to crop: moved and zoomed by the user's gestures (the served PhotoView library); the
 * crop is the part under the box of cropWidth x cropHeight at (hOffset, vOffset).
 */
public class ZoomImageView extends AppCompatImageView {

    private final PhotoViewAttacher attacher;
    private int hOffset;
    private int vOffset;
    private int cropWidth;
    private int cropHeight;

    public ZoomImageView(Context context) {
        super(context);
        attacher = new PhotoViewAttacher(this);
    }

    public void setHOffset(int hOffset) {
        this.hOffset = hOffset;
    }

    public void setVOffset(int vOffset) {
        this.vOffset = vOffset;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) {
            attacher.update();
        }
    }

    /** What the box shows now, as a new bitmap of the box's size. */
    public Bitmap cropBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-hOffset, -vOffset);
        draw(canvas);
        return bitmap;
    }
}
