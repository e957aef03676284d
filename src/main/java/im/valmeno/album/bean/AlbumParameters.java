/*
 * A Parcelable set of album-picker options: what to pick, single or multiple selection, grid
 * columns, selection limit, camera entry, GIF filtering and a theme color. Every setter except
 * setBoardThemeColor returns this, so calls can be chained. KEY gives a fixed string under which
 * an instance can be stored. writeToParcel and the protected constructor share one field order.
 */
package im.valmeno.album.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntRange;
import androidx.annotation.Keep;

@Keep
public class AlbumParameters implements Parcelable {

    public static final String KEY = "AlbumParameters";

    /**
     * The values run from 0 to 3. CHOICE_IMAGE_CROP (0b11) equals CHOICE_VIDEO | CHOICE_ALBUM, so
     * these are whole-value choices to compare by equality, not flags to combine.
     */
    public static final int CHOICE_IMAGE = 0b00000000;
    public static final int CHOICE_VIDEO = 0b00000001;
    public static final int CHOICE_ALBUM = 0b00000010;
    public static final int CHOICE_IMAGE_CROP = 0b00000011;

    /**
     * choiceMode starts at 0, which matches neither mode until setChoiceMode is called.
     */
    public static final int MODE_MULTIPLE = 0b00000001;
    public static final int MODE_SINGLE = 0b00000010;

    private int choiceMode;
    private int choiceType;
    /**
     * Defaults apply only to the no-arg constructor: 3 columns, camera allowed, GIFs kept.
     * limitCount starts at 0, which is outside its setter's 1..9 range, until it is set.
     */
    private int columnCount = 3;
    private int limitCount;

    private boolean allowCamera = true;
    private boolean filterGif = false;
    private int boardThemeColor = 0x000fffff;

    public AlbumParameters() {
    }

    public int getBoardThemeColor() {
        return boardThemeColor;
    }

    public int getChoiceMode() {
        return choiceMode;
    }

    public int getChoiceType() {
        return choiceType;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getLimitCount() {
        return limitCount;
    }

    public boolean isAllowCamera() {
        return allowCamera;
    }

    public boolean isFilterGif() {
        return filterGif;
    }

    public AlbumParameters setAllowCamera(boolean allowCamera) {
        this.allowCamera = allowCamera;
        return this;
    }

    /**
     * Returns void, unlike the other setters, so it cannot sit inside a chain.
     */
    public void setBoardThemeColor(int boardThemeColor) {
        this.boardThemeColor = boardThemeColor;
    }

    public AlbumParameters setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
        return this;
    }

    public AlbumParameters setChoiceType(int choiceType) {
        this.choiceType = choiceType;
        return this;
    }

    public AlbumParameters setColumnCount(@IntRange(from = 2, to = 4) int columnCount) {
        this.columnCount = columnCount;
        return this;
    }

    public AlbumParameters setFilterGif(boolean filterGif) {
        this.filterGif = filterGif;
        return this;
    }

    public AlbumParameters setLimitCount(@IntRange(from = 1, to = 9) int limitCount) {
        this.limitCount = limitCount;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor exactly. The booleans are
        // written as single bytes.
        dest.writeInt(this.choiceMode);
        dest.writeInt(this.choiceType);
        dest.writeInt(this.columnCount);
        dest.writeInt(this.limitCount);
        dest.writeByte(this.allowCamera ? (byte) 1 : (byte) 0);
        dest.writeByte(this.filterGif ? (byte) 1 : (byte) 0);
        dest.writeInt(this.boardThemeColor);
    }

    protected AlbumParameters(Parcel in) {
        this.choiceMode = in.readInt();
        this.choiceType = in.readInt();
        this.columnCount = in.readInt();
        this.limitCount = in.readInt();
        this.allowCamera = in.readByte() != 0;
        this.filterGif = in.readByte() != 0;
        this.boardThemeColor = in.readInt();
    }

    public static final Creator<AlbumParameters> CREATOR = new Creator<AlbumParameters>() {
        @Override
        public AlbumParameters createFromParcel(Parcel source) {
            return new AlbumParameters(source);
        }

        @Override
        public AlbumParameters[] newArray(int size) {
            return new AlbumParameters[size];
        }
    };
}
