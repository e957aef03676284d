/*
 * Gathers query parameters, form fields or a ready body, and headers for one request; HttpManager
 * turns them into a URL suffix, a request body and a Headers object.
 */
package im.valmeno.httpmanager;

import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * 请求参数
 *
 */
public class RequestParams {
    String baseQuery ="";
    List<Param<String>> queryParams = new ArrayList<>();
    List<Param<String>> bodyParams = new ArrayList<>();
    RequestBody body;
    Map<String,String> headers;
    public RequestBody buildBody(HttpMethod method){
        // Methods that take no body, such as GET, get null; for the others, a body set directly
        // takes priority over form fields.
        boolean permitsRequestBody = okhttp3.internal.http.HttpMethod.permitsRequestBody(method.toString());
        if (!permitsRequestBody) return null;
        if(this.body!=null) return  body;

        FormBody.Builder fb= new FormBody.Builder();
        if(this.bodyParams!=null){
            for (Param<String> param : this.bodyParams) {
                // Fields with a null key or value are logged and left out of the form.
                if(param.key != null && param.value != null){
                    fb.add(param.key, param.value);
                }else{
                    Log.e("RequestParams", "bodyParam key or value is null");
                }
            }
        }
        return fb.build();
    }
    public String buildQuery() {
        String ret="";
        for (Param<String> it:this.queryParams) {
            // Null keys are skipped, while a null value is encoded as empty, so key "a" with no
            // value gives "&a=".
            if(it.key==null)continue;
            ret+="&"+this.encode(it.key)+"="+this.encode(it.value);
        }
        ret=baseQuery+ret;
        // Only the first "&" becomes "?"; a base query that does not begin with "&" stays at the
        // front unchanged.
        if(ret.startsWith("&"))ret=ret.replaceFirst("&","?");
        return ret;
    }
    private String encode(String s) {
        return s==null?"": URLEncoder.encode(s);
    }
    public Map getHeaders(){
        // Created on first use, so callers can add headers to the map that is returned.
        if(this.headers==null) this.headers=new HashMap<>();
        return this.headers;
    }

    public void checkMethod(HttpMethod method) {

    }

    public static class Param<T>{
        public String key;
        public T value;
    }
}
