/*
 * ORM row for "card_file_table" linking one attachment to one card, with file metadata and a
 * document token. Both cardId and attachmentId carry unique = "only". generatePrimaryKey derives
 * an id from the pair as an MD5, and equality and hashing use the pair, not the id.
 */
package cn.valmeno.xrb.board.service.model.db;

import android.text.TextUtils;

import androidx.annotation.Keep;

import cn.valmeno.xrb.base.service.utils.Md5Utils;

import im.valmeno.dbmanager.db.annotation.Column;
import im.valmeno.dbmanager.db.annotation.Table;

/**
 * 卡片关联附件
 */
@Table(name = "card_file_table")
@Keep
public class AttachmentDO2 {
    /** id */
    @Column(name = "id", isId = true)
    public String id;
    /** 卡片id */
    @Column(name = "card_id", unique = "only")
    public String cardId;
    /** 附件id */
    @Column(name = "attachment_id", unique = "only")
    public String attachmentId;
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
    /** 附件token */
    @Column(name = "doc_token")
    public String docToken;

    /**
     * Concatenates cardId and then attachmentId before hashing, so argument order matters:
     * swapping the two yields a different key.
     */
    public static String generatePrimaryKey(String cardId, String attachmentId) {
        return Md5Utils.md5(cardId + attachmentId);
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof AttachmentDO2) {
            AttachmentDO2 attachmentDO = (AttachmentDO2) o;
            return attachmentId.equals(attachmentDO.attachmentId) && cardId.equals(attachmentDO.cardId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Summing the two hashes is symmetric, so the pairs (a, b) and (b, a) hash alike; equals
        // still tells them apart because it compares field to field.
        if (!TextUtils.isEmpty(attachmentId) && !TextUtils.isEmpty(cardId)) {
            return attachmentId.hashCode() + cardId.hashCode();
        }
        return super.hashCode();
    }
}
