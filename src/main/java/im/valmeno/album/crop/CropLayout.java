/*
 * Stacks a ZoomImageView under a CircleOverlayView, both filling the layout, so the image is seen
 * through the circular mask. Crop size starts at 500x500. The setters store the size and forward
 * it to the image view, and getCroppedBitmap delegates cropping to that view. centerCrop places
 * the crop box in the middle of the screen by setting the image view's offsets.
 */
package im.valmeno.album.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.valmeno.xrb.base.service.utils.DensityUtils;

public class CropLayout extends FrameLayout {

    private int cropWidth;
    private int cropHeight;

    private ZoomImageView imageView;
    private CircleOverlayView overlay;

    public CropLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These defaults are not passed to imageView here. Only setCropWidth and setCropHeight
        // forward a size.
        this.cropWidth = 500;
        this.cropHeight = 500;
        imageView = new ZoomImageView(context);
        overlay = new CircleOverlayView(context);
        // -1 is MATCH_PARENT for both sides. The overlay is added second, so it draws on top of
        // the image.
        LayoutParams pms = new LayoutParams(-1, -1);
        addView(imageView, pms);
        addView(overlay, pms);
    }

    public Bitmap getCroppedBitmap() {
        return imageView.cropBitmap();
    }

    public void centerCrop() {
        // This uses the screen size, not the layout's size. On a 1080x1920 screen with a 500x500
        // crop, left is 290 and top is 710.
        int screenHigh = DensityUtils.getScreenHeight(getContext());//获得屏幕高度
        int cropLeft = (DensityUtils.getScreenWidth(getContext()) - cropWidth) / 2;
        int cropTop = (screenHigh - cropHeight) / 2;
        //获得最中间裁剪的位置，算出横纵坐标
        imageView.setHOffset(cropLeft);
        imageView.setVOffset(cropTop);
    }

    public ZoomImageView getImageView() {
        return imageView;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
        imageView.setCropHeight(cropHeight);
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
        imageView.setCropWidth(cropWidth);
    }

}
