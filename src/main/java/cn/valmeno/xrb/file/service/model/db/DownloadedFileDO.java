/*
 * Maps a downloaded_file table row, keyed by the file URL, to the local path the file was saved
 * at.
 */
package cn.valmeno.xrb.file.service.model.db;

import im.valmeno.dbmanager.db.annotation.Column;
import im.valmeno.dbmanager.db.annotation.Table;

/**
 * @Description: 已下载文件
 */
@Table(name = "downloaded_file")
public class DownloadedFileDO {
    @Column(isId = true, name = "file_url")
    public String fileUrl;
    @Column(name = "file_path")
    public String filePath;

    public DownloadedFileDO() {
    }

    /**
     * Two records are equal only when both hold the same non-null fileUrl, and filePath is
     * ignored, so a record with a null URL equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof DownloadedFileDO && fileUrl != null && fileUrl.equals(((DownloadedFileDO) obj).fileUrl);
    }

    @Override
    public String toString() {
        return "DownloadedFileDO{" +
                "fileUrl='" + fileUrl + '\'' +
                ", filePath='" + filePath + '\'' +
                '}';
    }

    public DownloadedFileDO(String fileUrl, String filePath) {
        this.fileUrl = fileUrl;
        this.filePath = filePath;
    }
}
