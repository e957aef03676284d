package cn.valmeno.xrb.base.service.utils;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    /**
     * Splits the list in order into batches of size items; the last batch holds the rest.
     */
    public static <T> List<List<T>> split(List<T> list, int size) {
        List<List<T>> batches = new ArrayList<>();
        for (int start = 0; start < list.size(); start += size) {
            batches.add(new ArrayList<>(list.subList(start, Math.min(start + size, list.size()))));
        }
        return batches;
    }
}
