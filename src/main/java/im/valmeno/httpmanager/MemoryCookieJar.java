/*
 * Stores cookies for OkHttp in a list in memory, so they last only as long as the process. A
 * response replaces stored cookies of the same name that match its host, and a request gets every
 * stored cookie whose domain matches its host.
 */
package im.valmeno.httpmanager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookie 内存存储器
 *
 */
public class MemoryCookieJar implements CookieJar {

    List<Cookie> cookies=new ArrayList<>();

    /**
     * Copies the list under its lock and filters the copy outside it, so callers get a snapshot.
     * For example, a domain cookie for example.com is sent to api.example.com, while a host-only
     * one is not.
     */
    private List<Cookie> cookiesForDomain(String domain){
        //复制当前所有的cookie
        List<Cookie> cookies=new ArrayList<>();
        synchronized (this.cookies) {
            cookies.addAll(this.cookies);
        }
        //筛选出属于该域名的cookie
        List<Cookie> ret=new ArrayList<>();
        for (Cookie it:cookies) {
            // Host-only cookies need an exact host match; domain cookies also match subdomains.
            if(it!=null && (domain.equals(it.domain())
                    || (!it.hostOnly() && domain.endsWith("."+it.domain()))))ret.add(it);
        }
        return ret;
    }
    @Override
    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
        return cookiesForDomain(httpUrl.host());
    }
    @Override
    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> cookies) {
        // Only cookies that already match this host can be replaced; each new cookie first removes
        // every same-named one among them, then is added.
        List<Cookie> old=cookiesForDomain(httpUrl.host());
        for (Cookie it : cookies) {
            if(it==null)continue;
            synchronized (this.cookies) {
                for (Cookie that:old) {
                    if(that!=null && it.name().equals(that.name())) this.cookies.remove(that);
                }
                this.cookies.add(it);
            }
        }
    }
}
