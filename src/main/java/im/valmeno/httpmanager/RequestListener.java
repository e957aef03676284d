/*
 * Callbacks that a RequestTask posts on the main thread; a subclass's type argument decides how
 * the response body is parsed.
 */
package im.valmeno.httpmanager;

/**
 * 请求处理监听器
 *
 */
public abstract class RequestListener<T> {
    abstract public void onError(HttpException error, String msg);

    abstract public void onSuccess(HttpResult<T> result);

    public void onStart() {
    }

    abstract public void onProgress(long count, long current);

    public void onUploadProgress(long count, long current) {
    }
}
