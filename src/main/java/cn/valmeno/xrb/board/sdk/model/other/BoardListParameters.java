/*
 * Bundles the options for a board list page: whether it shows externally provided data, and which
 * page type it is. It passes them between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor exchange the two fields in one fixed order, a byte then an int.
 */
package cn.valmeno.xrb.board.sdk.model.other;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class BoardListParameters implements Parcelable {
    public static final String KEY = "boardListPageParams";

    /**
     * 恢复看板
     */
    public static final int PAGE_UNARCHIVE_BOARD = -2;
    /**
     * 已归档看板
     */
    public static final int PAGE_ARCHIVE_BOARD = -3;

    /**
     * 是否通过外部提供的数据展示
     */
    private boolean externalProvidedDataSource;
    /**
     * 页面类型
     */
    private int pageType;

    /**
     * Leaves pageType at its default 0, which is neither PAGE_UNARCHIVE_BOARD nor
     * PAGE_ARCHIVE_BOARD, until setPageType is called.
     */
    public BoardListParameters(boolean externalProvidedDataSource) {
        this.externalProvidedDataSource = externalProvidedDataSource;
    }

    public int getPageType() {
        return pageType;
    }

    public boolean isExternalProvidedDataSource() {
        return externalProvidedDataSource;
    }

    public void setExternalProvidedDataSource(
        boolean externalProvidedDataSource) {
        this.externalProvidedDataSource = externalProvidedDataSource;
    }

    public void setPageType(@PageType int pageType) {
        this.pageType = pageType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.externalProvidedDataSource ? (byte) 1 : (byte) 0);
        dest.writeInt(this.pageType);
    }

    /**
     * Source-only marker that lets lint restrict annotated ints to the two page constants; nothing
     * is checked at run time.
     */
    @IntDef(value = {PAGE_ARCHIVE_BOARD, PAGE_UNARCHIVE_BOARD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PageType {

    }

    /**
     * Takes pageType without the PageType annotation, so any int is accepted here without a lint
     * check.
     */
    public BoardListParameters(boolean externalProvidedDataSource, int pageType) {
        this.externalProvidedDataSource = externalProvidedDataSource;
        this.pageType = pageType;
    }

    protected BoardListParameters(Parcel in) {
        // Reads in the order writeToParcel wrote: the flag as a byte, where non-zero means true,
        // then the page type.
        this.externalProvidedDataSource = in.readByte() != 0;
        this.pageType = in.readInt();
    }

    public static final Parcelable.Creator<BoardListParameters> CREATOR = new Parcelable.Creator<BoardListParameters>() {
        @Override
        public BoardListParameters createFromParcel(Parcel source) {
            return new BoardListParameters(source);
        }

        @Override
        public BoardListParameters[] newArray(int size) {
            return new BoardListParameters[size];
        }
    };
}
