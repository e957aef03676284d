/*
 * Checks JsonUtils round trips. A String list written by toJson reads back in the same order
 * through fromJson2 with a TypeToken, and a null input gives null. convert maps an object onto
 * another class by field name.
 */
package cn.valmeno.xrb.base.service.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class JsonUtilsTest {

    static class AisleRow {
        String id = "a1";
        String name = "To do";
        long position = 0x100000;
        boolean archived = true;
        /**
         * AisleModel has no rowOnly field, so convert must accept a source field that has no match
         * in the target.
         */
        String rowOnly = "db";
    }

    static class AisleModel {
        String id;
        String name;
        long position;
        boolean archived;
    }

    @Test
    public void anIdListColumnReadsBackInOrderAndNullStaysNull() {
        List<String> ids = Arrays.asList("l3", "l1", "l2");
        String column = JsonUtils.toJson(ids);

        // The anonymous TypeToken subclass keeps the List<String> type that erasure would
        // otherwise lose.
        List<String> read = JsonUtils.fromJson2(column, new TypeToken<List<String>>() {}.getType());

        assertEquals(ids, read);
        // A null JSON string yields null instead of an empty list or an exception.
        assertNull(JsonUtils.fromJson2(null, new TypeToken<List<String>>() {}.getType()));
    }

    @Test
    public void convertCopiesTheFieldsOfTheSameNameIntoTheOtherModel() {
        AisleModel model = JsonUtils.convert(new AisleRow(), AisleModel.class);

        assertEquals("a1", model.id);
        assertEquals("To do", model.name);
        assertEquals(0x100000, model.position);
        assertEquals(true, model.archived);
    }
}
