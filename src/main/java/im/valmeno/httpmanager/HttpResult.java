/*
 * Pairs an OkHttp response and its status code with a parsed body, which stays null until a caller
 * such as RequestTask sets it.
 */
package im.valmeno.httpmanager;

import okhttp3.Response;

/**
 * 响应结果
 *
 */
public class HttpResult<T> {
    public int code;
    public T body;
    Response response;

    public HttpResult(Response response, T body) {
        this.response = response;
        this.body = body;
        code = response.code();
        response.request().url().toString();
        response.body().contentLength();
    }
    public HttpResult(Response response){
        this(response,null);
    }
}
