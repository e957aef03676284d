/*
 * Carries one card attachment's metadata and upload state between Android components. Two
 * instances count as equal when attachmentId and cardId match, and hashCode uses the same pair
 * when both are present. It is Parcelable: writeToParcel and the Parcel constructor go through the
 * fields in one fixed order, and CREATOR relies on that order to rebuild a copy.
 */
package cn.valmeno.xrb.board.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class AttachmentDTO implements Parcelable {
    /**
     * Constant key string; nothing in this class reads it.
     */
    public static final String KEY = "Parcelable";
    /**
     * 附件Id
     */
    public String attachmentId;
    /**
     * 卡片Id
     */
    public String cardId;
    /**
     * 名称
     */
    public String name;
    /**
     * 上传时间
     */
    public long uploadTime;
    /**
     * 类型
     */
    public String type;
    /**
     * 存储地址
     */
    public String url;
    /**
     * 高度
     */
    public int height;
    /**
     * 宽度
     */
    public int width;
    /**
     * 长度
     */
    public long length;
    /**
     * 附件在文档中的token
     */
    public String docToken;

    /**
     * Not written to or read from the parcel, so a copy rebuilt through CREATOR has it null.
     */
    @Deprecated
    public String id;
    public String path;
    public int status;
    public boolean isSendSuccessful;
    public String boardId;
    public String cardName;

    public AttachmentDTO() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof AttachmentDTO)) {
            return false;
        }
        AttachmentDTO dto = (AttachmentDTO) obj;
        // TextUtils.equals treats two nulls as equal, so instances with both ids null match each
        // other.
        return TextUtils.equals(this.attachmentId, dto.attachmentId) && TextUtils.equals(this.cardId, dto.cardId);
    }

    @Override
    public int hashCode() {
        // Uses the id pair only when both ids are non-empty; otherwise it falls back to the
        // identity hash of Object. Example: attachmentId "a" and cardId "b" give 97 + 98 = 195;
        // large sums wrap around in int arithmetic.
        if (!TextUtils.isEmpty(attachmentId) && !TextUtils.isEmpty(cardId)) {
            return attachmentId.hashCode() + cardId.hashCode();
        } else {
            return super.hashCode();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly, because a Parcel stores no
        // field names. A new field has to be added at the same position on both sides.
        dest.writeString(this.attachmentId);
        dest.writeString(this.cardId);
        dest.writeString(this.name);
        dest.writeLong(this.uploadTime);
        dest.writeString(this.type);
        dest.writeString(this.url);
        dest.writeInt(this.height);
        dest.writeInt(this.width);
        dest.writeLong(this.length);
        dest.writeString(this.docToken);
        dest.writeString(this.path);
        dest.writeInt(this.status);
        // A boolean goes out as one byte, 1 or 0, and is read back as true for any non-zero byte.
        dest.writeByte(this.isSendSuccessful ? (byte) 1 : (byte) 0);
        dest.writeString(this.boardId);
        dest.writeString(this.cardName);
    }

    protected AttachmentDTO(Parcel in) {
        this.attachmentId = in.readString();
        this.cardId = in.readString();
        this.name = in.readString();
        this.uploadTime = in.readLong();
        this.type = in.readString();
        this.url = in.readString();
        this.height = in.readInt();
        this.width = in.readInt();
        this.length = in.readLong();
        this.docToken = in.readString();
        this.path = in.readString();
        this.status = in.readInt();
        this.isSendSuccessful = in.readByte() != 0;
        this.boardId = in.readString();
        this.cardName = in.readString();
    }

    public static final Parcelable.Creator<AttachmentDTO> CREATOR = new Parcelable.Creator<AttachmentDTO>() {
        @Override
        public AttachmentDTO createFromParcel(Parcel source) {
            return new AttachmentDTO(source);
        }

        @Override
        public AttachmentDTO[] newArray(int size) {
            return new AttachmentDTO[size];
        }
    };
}
