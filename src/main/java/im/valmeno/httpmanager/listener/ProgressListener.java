/*
 * Upload progress callback; ProgressRequestBody passes itself and byte counts.
 */
package im.valmeno.httpmanager.listener;

public interface ProgressListener<T> {
    void onUploadProgress(T task, long current, long total);
}
