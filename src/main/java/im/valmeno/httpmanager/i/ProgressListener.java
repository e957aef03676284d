package im.valmeno.httpmanager.i;

public interface ProgressListener<T> {
    void onUploadProgress(T task, long current, long total);
}
