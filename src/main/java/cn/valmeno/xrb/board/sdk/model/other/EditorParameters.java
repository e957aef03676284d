/*
 * Carries the inputs of a text editor screen: which text is edited (board description, card
 * description or card name) and its previous text. It also holds the board, aisle and card the
 * text belongs to, and the board theme color. Setters return this so calls can be chained. The
 * object moves between components as a Parcelable whose writeToParcel and Parcel constructor use
 * the same six-field order.
 */
package cn.valmeno.xrb.board.sdk.model.other;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class EditorParameters implements Parcelable {
    public static final String KEY = "editorParams";
    public static final int BOARD_DESC = -1;
    public static final int CARD_DESC = -2;
    public static final int CARD_NAME = -3;

    public int editorType; // 看板描述、卡片描述或者卡片名称
    public String oldText = "";  // 默认值为""
    public String boardId; // 看板Id
    public String aisleId; // 过道Id
    /**
     * 卡片Id
     */
    public String cardId;

    /**
     * 看板主题色
     */
    @NonNull
    @ColorInt
    private int boardThemeColor;

    /**
     * Leaves editorType at 0, which matches none of BOARD_DESC, CARD_DESC or CARD_NAME, until
     * setEditorType is called.
     */
    public EditorParameters() {
    }

    public String getAisleId() {
        return aisleId;
    }

    public String getBoardId() {
        return boardId;
    }

    public int getBoardThemeColor() {
        return boardThemeColor;
    }

    public String getCardId() {
        return cardId;
    }

    public int getEditorType() {
        return editorType;
    }

    public String getOldText() {
        return oldText;
    }

    public EditorParameters setAisleId(String aisleId) {
        this.aisleId = aisleId;
        return this;
    }

    public EditorParameters setBoardId(String boardId) {
        this.boardId = boardId;
        return this;
    }

    /**
     * Expects a packed ARGB color int, as the field's ColorInt annotation marks; the value is
     * stored and parceled unchanged.
     */
    public EditorParameters setBoardThemeColor(int boardThemeColor) {
        this.boardThemeColor = boardThemeColor;
        return this;
    }

    public EditorParameters setCardId(String cardId) {
        this.cardId = cardId;
        return this;
    }

    public EditorParameters setEditorType(@EditorType int editorType) {
        this.editorType = editorType;
        return this;
    }

    /**
     * Accepts null, which replaces the empty-string default and comes back as null after the
     * parcel round trip.
     */
    public EditorParameters setOldText(String oldText) {
        this.oldText = oldText;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.editorType);
        dest.writeString(this.oldText);
        dest.writeString(this.boardId);
        dest.writeString(this.aisleId);
        dest.writeString(this.cardId);
        dest.writeInt(this.boardThemeColor);
    }

    protected EditorParameters(Parcel in) {
        this.editorType = in.readInt();
        // readString order mirrors writeToParcel; reordering either side would shift every later
        // field into the wrong slot.
        this.oldText = in.readString();
        this.boardId = in.readString();
        this.aisleId = in.readString();
        this.cardId = in.readString();
        this.boardThemeColor = in.readInt();
    }

    public static final Parcelable.Creator<EditorParameters> CREATOR = new Parcelable.Creator<EditorParameters>() {
        @Override
        public EditorParameters createFromParcel(Parcel source) {
            return new EditorParameters(source);
        }

        @Override
        public EditorParameters[] newArray(int size) {
            return new EditorParameters[size];
        }
    };

    /**
     * Source-retained, so it only guides lint on setEditorType arguments and leaves no trace at
     * run time.
     */
    @IntDef(value = {BOARD_DESC, CARD_DESC, CARD_NAME})
    @Retention(RetentionPolicy.SOURCE)
    public @interface EditorType {

    }
}
