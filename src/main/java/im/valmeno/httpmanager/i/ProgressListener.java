package im.valmeno.httpmanager.i;

public interface ProgressListener<T> {
    void onProgress(T task, long total, long current);
}
