/*
 * Carries the inputs of a label editor: a flag for adding a new label, the board and its theme
 * color, the label's name, color and id, and the card id. Most setters return this for chaining.
 * The object crosses component boundaries as a Parcelable whose writeToParcel and Parcel
 * constructor share one seven-field order.
 */
package cn.valmeno.xrb.board.sdk.model.other;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public class LabelEditorParameters implements Parcelable {
    /**
     * Constant key string; this class never reads it.
     */
    public static final String KEY = "labelEditorParams";
    private boolean isAddNewLabel;
    private String boardId;
    /**
     * 看板主题色
     */
    @NonNull
    @ColorInt
    private int boardThemeColor;
    private String labelName;
    /**
     * Packed ARGB color of the label, parceled as a plain int.
     */
    @ColorInt
    private int labelColor;
    private String labelId;
    private String cardId;

    public String getBoardId() {
        return boardId;
    }

    public int getBoardThemeColor() {
        return boardThemeColor;
    }

    public String getCardId() {
        return cardId;
    }

    public int getLabelColor() {
        return labelColor;
    }

    public String getLabelId() {
        return labelId;
    }

    public String getLabelName() {
        return labelName;
    }

    public boolean isAddNewLabel() {
        return isAddNewLabel;
    }

    public LabelEditorParameters setAddNewLabel(boolean addNewLabel) {
        isAddNewLabel = addNewLabel;
        return this;
    }

    public LabelEditorParameters setBoardId(String boardId) {
        this.boardId = boardId;
        return this;
    }

    public LabelEditorParameters setBoardThemeColor(int boardThemeColor) {
        this.boardThemeColor = boardThemeColor;
        return this;
    }

    /**
     * Returns void, unlike the other setters, so it must be called as its own statement rather
     * than inside a chain.
     */
    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public LabelEditorParameters setLabelColor(int labelColor) {
        this.labelColor = labelColor;
        return this;
    }

    public LabelEditorParameters setLabelId(String labelId) {
        this.labelId = labelId;
        return this;
    }

    public LabelEditorParameters setLabelName(String labelName) {
        this.labelName = labelName;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is written as a single byte, 1 or 0; the constructor reads any non-zero byte
        // back as true.
        dest.writeByte(this.isAddNewLabel ? (byte) 1 : (byte) 0);
        dest.writeString(this.boardId);
        dest.writeInt(this.boardThemeColor);
        dest.writeString(this.labelName);
        dest.writeInt(this.labelColor);
        dest.writeString(this.labelId);
        dest.writeString(this.cardId);
    }

    /**
     * All fields keep Java defaults (false, null strings and 0 colors) until the setters fill
     * them.
     */
    public LabelEditorParameters() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; CREATOR calls this to rebuild a
     * copy from a Parcel.
     */
    protected LabelEditorParameters(Parcel in) {
        this.isAddNewLabel = in.readByte() != 0;
        this.boardId = in.readString();
        this.boardThemeColor = in.readInt();
        this.labelName = in.readString();
        this.labelColor = in.readInt();
        this.labelId = in.readString();
        this.cardId = in.readString();
    }

    public static final Parcelable.Creator<LabelEditorParameters> CREATOR = new Parcelable.Creator<LabelEditorParameters>() {
        @Override
        public LabelEditorParameters createFromParcel(Parcel source) {
            return new LabelEditorParameters(source);
        }

        @Override
        public LabelEditorParameters[] newArray(int size) {
            return new LabelEditorParameters[size];
        }
    };
}
