package cn.valmeno.xrb.file.service.model;

/**
 * Upload progress of the file at tag (its local path): loaded of total bytes.
 */
public class UploadProgressEvent {
    public long total;
    public long loaded;
    public String tag;

    public UploadProgressEvent(long total, long loaded, String tag) {
        this.total = total;
        this.loaded = loaded;
        this.tag = tag;
    }
}
