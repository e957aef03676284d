/*
 * A Parcelable set of camera options: image or video mode, a quality of 0 or 1, an output path, a
 * duration limit, a byte limit and a theme color. Every setter returns this for chaining. KEY
 * holds the same string as AlbumParameters.KEY. writeToParcel and the protected constructor share
 * one field order, which differs from the order the fields are declared in.
 */
package im.valmeno.album.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntRange;
import androidx.annotation.Keep;

@Keep
public class CameraParameters implements Parcelable {

    public static final String KEY = "AlbumParameters";

    /**
     * CAMERA_IMAGE is 0, the same as the default for cameraMode, so a fresh instance is in image
     * mode.
     */
    public static final int CAMERA_IMAGE = 0b00000000;
    public static final int CAMERA_VIDEO = 0b00000001;

    private int cameraMode;
    private int cameraQuality;
    private String outPath;
    private long cameraDuration;
    private long cameraLimitBytes;
    private int boardThemeColor;

    public CameraParameters() {
    }

    public int getBoardThemeColor() {
        return boardThemeColor;
    }

    public long getCameraDuration() {
        return cameraDuration;
    }

    public long getCameraLimitBytes() {
        return cameraLimitBytes;
    }

    public int getCameraMode() {
        return cameraMode;
    }

    public int getCameraQuality() {
        return cameraQuality;
    }

    public String getOutPath() {
        return outPath;
    }

    public CameraParameters setBoardThemeColor(int boardThemeColor) {
        this.boardThemeColor = boardThemeColor;
        return this;
    }

    public CameraParameters setCameraDuration(@IntRange(from = 1) long cameraDuration) {
        this.cameraDuration = cameraDuration;
        return this;
    }

    public CameraParameters setCameraLimitBytes(@IntRange(from = 1) long cameraLimitBytes) {
        this.cameraLimitBytes = cameraLimitBytes;
        return this;
    }

    public CameraParameters setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;
        return this;
    }

    /**
     * Only 0 and 1 are meant here, but no check enforces it.
     */
    public CameraParameters setCameraQuality(@IntRange(from = 0, to = 1) int cameraQuality) {
        this.cameraQuality = cameraQuality;
        return this;
    }

    public CameraParameters setOutPath(String outPath) {
        this.outPath = outPath;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order is mode, outPath, quality, duration, limit, color. The constructor
        // below reads in exactly this order, so any change must touch both.
        dest.writeInt(this.cameraMode);
        dest.writeString(this.outPath);
        dest.writeInt(this.cameraQuality);
        dest.writeLong(this.cameraDuration);
        dest.writeLong(this.cameraLimitBytes);
        dest.writeInt(this.boardThemeColor);
    }

    protected CameraParameters(Parcel in) {
        this.cameraMode = in.readInt();
        this.outPath = in.readString();
        this.cameraQuality = in.readInt();
        this.cameraDuration = in.readLong();
        this.cameraLimitBytes = in.readLong();
        this.boardThemeColor = in.readInt();
    }

    public static final Creator<CameraParameters> CREATOR = new Creator<CameraParameters>() {
        @Override
        public CameraParameters createFromParcel(Parcel source) {
            return new CameraParameters(source);
        }

        @Override
        public CameraParameters[] newArray(int size) {
            return new CameraParameters[size];
        }
    };
}
