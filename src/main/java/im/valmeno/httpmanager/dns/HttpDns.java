/*
 * Supplies OkHttp with addresses from DnsCache's HTTP lookup through one shared instance. It falls
 * back to the system resolver when the cache gives null or anything throws.
 */
package im.valmeno.httpmanager.dns;

import android.text.TextUtils;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public class HttpDns implements Dns {

    private static HttpDns instance;
    private DnsCache cache;

    private HttpDns() {
        cache  = new DnsCache();
    }

    public static HttpDns getInstance() {
        if (instance == null)
            instance = new HttpDns();
        return instance;
    }

    /**
     * 查询每次都会调用，这里查询的是上文的httpdns返回的结果
     */
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {

        try {
            String[] ips = cache.resolve(hostname);
            if (ips != null) {
                List<InetAddress> inetAddresses = new ArrayList<>();
                // getAllByName turns each IP string into addresses and empty parts are skipped. An
                // array holding only empty strings returns an empty list rather than reaching the
                // fallback.
                for (String ip : ips) {
                    if (!TextUtils.isEmpty(ip)) {
                        InetAddress[] addresses = InetAddress.getAllByName(ip);
                        inetAddresses.addAll(Arrays.asList(addresses));
                    }
                }
                Log.e("OkHttpDns", "inetAddresses:" + inetAddresses);
                return inetAddresses;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a null result from the cache or after any caught exception.
        return Dns.SYSTEM.lookup(hostname);
    }
}
