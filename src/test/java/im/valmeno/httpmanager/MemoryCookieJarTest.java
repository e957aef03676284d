/*
 * Checks that the in-memory cookie jar sends a cookie set with a parent Domain to every host under
 * that domain but not to other sites, and that a later cookie with the same name and domain
 * replaces the earlier one.
 */
package im.valmeno.httpmanager;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.junit.Test;

/** The cookie store of the app's HTTP clients. */
public class MemoryCookieJarTest {

    @Test
    public void aCookieForTheParentDomainGoesBackToTheHostThatSetItAndNotToAnotherSite() {
        MemoryCookieJar jar = new MemoryCookieJar();
        HttpUrl api = HttpUrl.get("https://api.example.com/user/login");
        // session is set for the whole example.com domain, while host has no Domain attribute and
        // so belongs to api.example.com alone.
        jar.saveFromResponse(api, List.of(Cookie.parse(api, "session=1; Domain=example.com"), Cookie.parse(api, "host=2")));

        assertEquals(List.of("session=1", "host=2"), names(jar.loadForRequest(api)));
        assertEquals(List.of("session=1"), names(jar.loadForRequest(HttpUrl.get("https://www.example.com/"))));
        assertEquals(List.of(), names(jar.loadForRequest(HttpUrl.get("https://example.org/"))));

        jar.saveFromResponse(api, List.of(Cookie.parse(api, "session=3; Domain=example.com")));
        // The replacing session cookie takes the new value and now comes after host=2.
        assertEquals(List.of("host=2", "session=3"), names(jar.loadForRequest(api)));
    }

    private static List<String> names(List<Cookie> cookies) {
        return cookies.stream().map(cookie -> cookie.name() + "=" + cookie.value()).collect(Collectors.toList());
    }
}
