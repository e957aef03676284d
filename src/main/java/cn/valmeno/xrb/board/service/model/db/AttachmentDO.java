/*
 * ORM row for "card_attachment_table": one file attached to a card, with its link, size,
 * dimensions, type and upload time. The class is marked Deprecated, while AttachmentDO2 maps a
 * separate table. Equality uses the id alone.
 */
package cn.valmeno.xrb.board.service.model.db;

import android.text.TextUtils;

import androidx.annotation.Keep;

import im.valmeno.dbmanager.db.annotation.Column;
import im.valmeno.dbmanager.db.annotation.Table;

@Table(name = "card_attachment_table")
@Deprecated
@Keep
public class AttachmentDO {
    /** id */
    @Column(name = "id", isId = true)
    public String id;
    /** 卡片id */
    @Column(name = "card_id")
    public String cardId;
    /** 文件名称 */
    @Column(name = "name")
    public String name;
    /** 文件下载链接 */
    @Column(name = "url")
    public String url;
    /** 宽 */
    @Column(name = "width")
    public int width;
    /** 高 */
    @Column(name = "height")
    public int height;
    /** 文件长度 */
    @Column(name = "length")
    public long length;
    /** 文件类型 */
    @Column(name = "type")
    public String type;
    /** 上传时间 */
    @Column(name = "upload_time")
    public long uploadTime;

    @Override
    public boolean equals(Object o) {
        // Equality ignores every field except id, so a re-fetched copy with a new url or length
        // still matches the stored instance in sets and lists.
        if (o != null && o instanceof AttachmentDO) {
            AttachmentDO attachmentDO = (AttachmentDO) o;
            return id.equals(attachmentDO.id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes id alone, matching equals. Falls back to the identity hash when id is null.
        if (id != null) {
            return id.hashCode();
        }
        return super.hashCode();
    }
}
