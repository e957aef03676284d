package cn.valmeno.xrb.base.service.utils;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class UrlUtils {

    /**
     * The query parameters of a URL, decoded; of a repeated name the first value.
     */
    public static Map<String, String> getQueryParams(String url) {
        Map<String, String> params = new HashMap<>();
        Uri uri = Uri.parse(url);
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        return params;
    }
}
