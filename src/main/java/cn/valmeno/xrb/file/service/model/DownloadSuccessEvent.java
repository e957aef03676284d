package cn.valmeno.xrb.file.service.model;

/**
 * Posted when a download has finished: path is where the file was saved, url the original URL the
 * download is keyed by.
 */
public class DownloadSuccessEvent {
    public String path;
    public String url;

    /**
     * originalUrl is the same key as url for the downloads made here; it is not stored.
     */
    public DownloadSuccessEvent(String path, String url, String originalUrl) {
        this.path = path;
        this.url = url;
    }
}
