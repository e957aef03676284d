/*
 * Runs one OkHttp call asynchronously and passes its progress to a RequestListener on the main
 * thread, since the class is a Handler bound to the main looper. execute makes the task the upload
 * listener when the body supports it, enqueues the call and posts onStart. OkHttp then calls
 * onResponse or onFailure on its own thread. onResponse parses the body by the listener's type
 * argument: File saves the body to disk with progress updates, String reads text, and other types
 * are read as JSON. Success and error notices are dropped once canceled is set.
 */
package im.valmeno.httpmanager;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import im.valmeno.httpmanager.body.ProgressRequestBody;
import im.valmeno.httpmanager.listener.ProgressListener;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求任务
 *
 */
public class RequestTask<T> extends Handler implements Callback, ProgressListener {
    OkHttpClient client;
    /**
     * Read on OkHttp's callback thread in onResponse and in the notify methods, so it is volatile.
     */
    private volatile boolean canceled;
    Call call;
    RequestListener listener;
    HttpResult<T> result;
    String savePath;

    public RequestTask(OkHttpClient client) {
        // The main looper makes each post run listener callbacks on the UI thread, whatever thread
        // the call finishes on.
        super(Looper.getMainLooper());
        this.client=client;
    }

    public RequestTask setListener(RequestListener listener){
        this.listener=listener;
        return this;
    }

    public void setSavePath(String savePath) {
        this.savePath=savePath;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A failure whose message is "Canceled" is taken as a canceled call and gets no callback.
        if ("Canceled".equals(e.getMessage())) return;
        this.notifyError(this.toHttpException(e), "");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            result = new HttpResult(response);
            // The target type comes from the listener's generic superclass, so a
            // RequestListener<File> subclass turns this response into a download.
            T body = this.parseBody(response, this.getResponseType());
            result.body = body;
            this.notifySuccess(result);
        } catch (IOException e) {
            if (!this.canceled) {
                this.notifyError(this.toHttpException(e), response.message());
            }
        }

    }

    /**
     * If the type is neither File nor String, JSON responses go through Gson, and otherwise only
     * types a String can be assigned to are read as text. For example, Object with "text/plain"
     * returns the text, while a custom class with "text/plain" throws IOException.
     */
    public <T> T parseBody(Response response, Class type) throws IOException {
        ResponseBody body= null;
        try {
            body = response.body();
            T ret;
            if(type == File.class) {
                // A download needs a 2xx status, so a 404 throws HttpException(404, message)
                // before any file is created.
                if (response.code()<200||response.code()>= 300) {
                    throw new HttpException(response.code(), response.message());
                }else {
                    ret = (T) this.saveToFile(response.request().url().toString(), response);
                }
            } else if(type == String.class) {
                ret = (T)body.string();
            } else {
                String content= response.header("Content-Type");
                if (content != null && content.startsWith("application/json")) {
                    ret = (T) HttpUtils.fromJson3(body.charStream(), type);
                    // string() closes the body by itself, so only the JSON branch closes it
                    // directly.
                    body.close();
                } else if(type.isInstance(new String())){
                    ret = (T)body.string();
                }else{
                    throw new IOException("response body not is "+type.getName());
                }
            }
            return ret;
        }catch (Exception e){
            // The body is closed here too when parsing throws.
            if(body!=null)body.close();
            throw e;
        }
    }


    public void notifyStart(){
        if (listener == null) {
            return;
        }

        this.post(new Runnable() {
            public void run() {
                listener.onStart();
            }
        });
    }

    public void notifyProgress(Object tag, long count, long current) {
        if(this.listener == null) {
            return;
        }

        this.post(new Runnable() {
            public void run() {
                listener.onProgress(count, current);
            }
        });
    }

    @NonNull
    private HttpException toHttpException(IOException e) {
        return e instanceof HttpException ? (HttpException)e : new HttpException(e);
    }

    public void execute(Request request) {
        // Registering the task lets ProgressRequestBody report its writes through
        // onUploadProgress.
        if (request.body() instanceof ProgressRequestBody) {
            ((ProgressRequestBody) request.body()).setListener(this);
        }
        call = this.client.newCall(request);
        call.enqueue(this);
        notifyStart();
    }
    private File saveToFile(String url, Response response) throws IOException {

        InputStream in = response.body().byteStream();
        long count = response.body().contentLength();
        FileOutputStream out=null;
        File file;
        try {
            // With no save path, the file goes to Download/OkHttp on external storage, named by
            // the URL's UUID plus ".download"; that path is also stored back into savePath.
            if (savePath == null) savePath = this.buildDownloadPath(url);
            // Writes go to a newly created file: savePath itself if it is free, or else savePath
            // with 1, 2 and so on added, so if "a.zip" exists the data goes to "a.zip1".
            file = this.nextAvailableFile(savePath, 0);
            byte[] bytes = new byte[2048];
            out = new FileOutputStream(file);
            int current = 0;
            long total = 0;
            // count is OkHttp's contentLength, which is -1 when the length is unknown; progress is
            // posted after each read of up to 2048 bytes, with total being all bytes read so far.
            while ((current=in.read(bytes))!=-1) {
                total += current;
                notifyProgress(this, count, total);
                out.write(bytes, 0, current);
            }
            out.flush();
        } finally {
            // Both streams are closed even when a read or write fails; the exception then goes on
            // to onResponse.
            if(out!=null) out.close();
            if(in!=null)in.close();
        }

        // When the data went to a numbered file, the rename moves it onto savePath, and the File
        // for savePath is what gets returned.
        File file2 = new File(savePath);
        file.renameTo(file2);
        return file2;
    }

    File nextAvailableFile(String path, int index) throws IOException {
        File file = new File(path + (index > 0 ? index : ""));
        if(!file.exists()) {
            File folder = file.getParentFile();
            if (folder != null && !folder.exists()) {
                folder.mkdirs();
            }

            // Creating the file now means the next lookup sees this name as taken.
            file.createNewFile();
            return file;
        } else {
            return this.nextAvailableFile(path, index + 1);
        }
    }

    String buildDownloadPath(String url) {
        return Environment.getExternalStorageDirectory().getPath()+ File.separator+"Download"+File.separator+"OkHttp"+File.separator+ HttpUtils.toUuid(url)+".download";
    }

    protected Class getResponseType() {
        // Takes T from the listener's direct superclass, so new RequestListener<String>(){} gives
        // String. With no listener, the task's own superclass Handler is checked, which has no
        // type argument, so the result is Object; a type argument that is not a plain class, such
        // as List<Foo>, also gives Object.
        Type type = this.listener == null ? this.getClass().getGenericSuperclass() : this.listener.getClass().getGenericSuperclass();
        if(!(type instanceof ParameterizedType)) {
            return Object.class;
        } else {
            Type[] types = ((ParameterizedType)type).getActualTypeArguments();
            if(types.length <= 0) {
                throw new RuntimeException("Index outof bounds");
            } else {
                return !(types[0] instanceof Class) ? Object.class : (Class)types[0];
            }
        }
    }
    @Override
    public void onUploadProgress(Object tag, final long current, final long count) {
        if (this.listener == null) {
            return;
        }

        this.post(new Runnable() {
            public void run() {
                listener.onUploadProgress(current, count);
            }
        });
    }
    public void notifySuccess(final HttpResult<T> result) {
        // Like notifyError, this does nothing with no listener or once canceled is set; otherwise
        // the callback is posted to the main thread.
        if (this.listener == null || this.canceled) {
            return;
        }
        this.post(new Runnable() {
            public void run() {
                listener.onSuccess(result);
            }
        });
    }

    public void notifyError(final HttpException error, final String body) {
        if (this.listener == null || this.canceled) {
            return;
        }
        this.post(new Runnable() {
            public void run() {
                listener.onError(error,body);
            }
        });
    }
}
