/*
 * Builds OkHttp requests from RequestParams and starts them as RequestTask objects that report
 * back through a RequestListener. download fills in missing params, creates a task bound to this
 * manager's client and records the save path. It then hands the task a GET request from
 * buildRequest; any exception thrown while building or enqueueing is passed to the task's error
 * callback instead of being thrown. The no-argument constructor reuses the one client in
 * SharedClient, so all such managers share its cookies and settings.
 */
package im.valmeno.httpmanager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Http 请求管理器
 *
 */
public class HttpManager {
    protected OkHttpClient client;
    public HttpManager(){
        this(SharedClient.client);
    }
    public HttpManager(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Holds one client, created when the class is first loaded, with an in-memory cookie jar and a
     * 15-second connect timeout.
     */
    public static class SharedClient {
        static public final OkHttpClient client = createClient();

        static OkHttpClient createClient() {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .cookieJar(new MemoryCookieJar())
                    .connectTimeout(15, TimeUnit.SECONDS);
            Interceptor stetho =  createStethoInterceptor();
            if (stetho!=null)  builder.addNetworkInterceptor(stetho);
            return builder.build();
        }
        /**
         * Loads the Stetho interceptor by reflection so the library stays optional; any failure,
         * such as the class being absent, returns null and the client is built without it.
         */
        public static Interceptor createStethoInterceptor(){
            try{
                Class<?> clazz = Class.forName("com.facebook.stetho.okhttp3.StethoInterceptor");
                return (Interceptor) clazz.newInstance();
            }catch (Exception e){
                return null;
            }
        }
    }

    public RequestTask<File> download(String url, String savePath, RequestParams params, RequestListener<File> listener) {
        if(params == null) {
            params = new RequestParams();
        }
        RequestTask task = this.createTask(listener);
        task.setSavePath(savePath);
        try {
            task.execute(this.buildRequest(HttpMethod.GET, url, params));
        }catch (Exception e){
            // An exception that is already an HttpException keeps its type; any other is wrapped,
            // with its message kept.
            task.notifyError(e instanceof HttpException? (HttpException)e : new HttpException(e.getMessage(),e), e.getMessage());
        }
        return  task;
    }

    protected <T> RequestTask createTask(RequestListener<T> listener) {
        RequestTask task = new RequestTask(this.client);
        task.setListener(listener);
        return task;
    }

    protected Request buildRequest(HttpMethod method, String url, RequestParams params) {
        params.checkMethod(method);
        // The query from params is appended as is: with the default empty base query it is either
        // empty or starts with "?", for example "?a=1&b=2".
        String fullUrl = url + params.buildQuery();
        Headers headers= this.buildHeaders(url, params);
        Request request = (new Request.Builder())
                .url(fullUrl)
                .headers(headers)
                .method(method.toString(),params.buildBody(method))
                .build();
        return request;
    }
    protected Headers buildHeaders(String url, RequestParams params) {
        return Headers.of(this.buildParams(url, params));
    }
    protected Map<String, String> buildParams(String url, RequestParams params) {
        return (params != null) ? params.getHeaders() : new HashMap<String, String>();
    }
}
