/*
 * A Parcelable record for one media entry: path, names, timestamp, offsets, size, duration, MIME
 * and media type, two flags and pixel size. Identity rests on the path alone: equals and hashCode
 * both use it when it is set, and otherwise fall back to Object identity. writeToParcel and the
 * protected Parcel constructor must handle the fields in the same order, because CREATOR rebuilds
 * instances through that constructor. compareTo sorts newer timestamps first.
 */
package im.valmeno.album.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class AlbumFile implements Parcelable, Comparable<AlbumFile> {
    private String path;
    private String name;
    private String folderName;
    private long timestamp;
    private float offsetX;
    private float offsetY;
    private long size;
    private long duration;
    private String mimeType;
    private int mediaType;
    private boolean checked;
    private boolean selected;
    private int width;
    private int height;

    public AlbumFile() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getWidth() {
        return width;
    }

    public int getMediaType() {
        return mediaType;
    }

    @Override
    public boolean equals(Object obj) {
        // Null or a non-AlbumFile goes to Object.equals, which is reference equality, so the
        // result is false.
        if (obj == null || !(obj instanceof AlbumFile)) {
            return super.equals(obj);
        }
        String oPath = ((AlbumFile) obj).getPath();
        // Paths are compared only when both sides have one. If either path is null, two entries
        // are equal only when they are the same instance.
        return !(path == null || oPath == null) ? path.equals(oPath) : super.equals(obj);
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: entries with equal non-null paths give equal hashes, and a
        // null path falls back to the identity hash.
        return path != null ? path.hashCode() : super.hashCode();
    }

    public int getHeight() {
        return height;
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format. The constructor below must read the same types in
        // the same sequence, or every later field is misread.
        dest.writeString(this.path);
        dest.writeString(this.name);
        dest.writeString(this.folderName);
        dest.writeLong(this.timestamp);
        dest.writeFloat(this.offsetX);
        dest.writeFloat(this.offsetY);
        dest.writeLong(this.size);
        dest.writeLong(this.duration);
        dest.writeString(this.mimeType);
        dest.writeInt(this.mediaType);
        // Booleans travel as one byte each, 1 or 0. The reader treats any non-zero byte as true.
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    /**
     * Mirrors writeToParcel field for field. Adding a field means inserting it at the same
     * position in both methods.
     */
    protected AlbumFile(Parcel in) {
        this.path = in.readString();
        this.name = in.readString();
        this.folderName = in.readString();
        this.timestamp = in.readLong();
        this.offsetX = in.readFloat();
        this.offsetY = in.readFloat();
        this.size = in.readLong();
        this.duration = in.readLong();
        this.mimeType = in.readString();
        this.mediaType = in.readInt();
        this.checked = in.readByte() != 0;
        this.selected = in.readByte() != 0;
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public static final Creator<AlbumFile> CREATOR = new Creator<AlbumFile>() {
        @Override
        public AlbumFile createFromParcel(Parcel source) {
            return new AlbumFile(source);
        }

        @Override
        public AlbumFile[] newArray(int size) {
            return new AlbumFile[size];
        }
    };

    public long getTimestamp() {
        return timestamp;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public long getDuration() {
        return duration;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int compareTo(@NonNull AlbumFile o) {
        // Newest first. With this=100 and o=250, the result is 150, which is positive, so this
        // sorts after o. The long difference is clamped before the cast. Without the clamp, a
        // difference of 3,000,000,000 would wrap to a negative int and reverse the order.
        long result = (o.getTimestamp() - getTimestamp());
        if (result > Integer.MAX_VALUE) {
            result = Integer.MAX_VALUE;
        } else if (result < -Integer.MAX_VALUE) {
            result = -Integer.MAX_VALUE;
        }
        return (int) result;
    }
}
