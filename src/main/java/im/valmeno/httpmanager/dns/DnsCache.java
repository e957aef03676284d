/*
 * Resolves host names to IP strings through an HTTP DNS endpoint and keeps each answer in memory
 * for 90 seconds. resolve first asks findEntry for an unexpired cached answer. On a miss it sends
 * a GET, splits the reply on semicolons, caches it and returns it. Any failure returns null.
 */
package im.valmeno.httpmanager.dns;

import android.text.TextUtils;

import im.valmeno.httpmanager.MemoryCookieJar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DnsCache {

    ArrayList<CacheEntry> entries = new ArrayList<>();
    OkHttpClient client = new OkHttpClient.Builder()
        .cookieJar(new MemoryCookieJar())
        .connectTimeout(5, TimeUnit.SECONDS)
        .build();

    /**
     * Scans newest first and deletes expired entries for the host along the way. Host comparison
     * ignores case, so EXAMPLE.com and example.com share entries.
     */
    private synchronized CacheEntry findEntry(String host) {
        // find if cached
        for (int i = entries.size() - 1; i >= 0; i--) {
            CacheEntry entry = entries.get(i);
            if (entry.host.equalsIgnoreCase(host)) {
                // find cached
                if (entry.isExpired()) {
                    entries.remove(i);
                } else {
                    return entry;
                }
            }
        }
        return null;
    }

    public String[] resolve(String host) {
        if (TextUtils.isEmpty(host)) return null;
        CacheEntry entry = findEntry(host);
        if (entry != null) return entry.ips;

        // The host replaces %s in this query.
        String dnsServerIp = "http://119.29.29.29/d?dn=%s";
        String url = String.format(dnsServerIp, host);
        Request request = new Request.Builder()
            .url(url)
            .build();
        Call call = client.newCall(request);
        try {
           Response response = call.execute();
            // A non-2xx reply, an empty body or an IOException each give null, and nothing is
            // cached for them.
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            ResponseBody body = response.body();
            String ret = body.string();
            if (TextUtils.isEmpty(ret)) return null;
            CacheEntry retEntry = new CacheEntry(host, ret);
            // The request runs outside the lock, so two threads that miss on the same host may
            // both add an entry. findEntry then returns the later one because it scans from the
            // end.
            synchronized (this) {
                entries.add(retEntry);
            }
            return retEntry.ips;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    class CacheEntry {
        /**
         * 90 000 ms, so an entry created at t=1000 counts as expired once the clock passes 91000.
         */
        long ttl = 90*1000;
        String host;
        String[] ips;
        final long createdAt;

        public CacheEntry(String host, String result) {
            this.host = host;
            this.ips = result.split(";");
            this.createdAt = System.currentTimeMillis();
        }

        public boolean isExpired() {
            long expiredAt = createdAt + ttl;
            return expiredAt < System.currentTimeMillis();
        }
    }
}
