/*
 * Parses two response envelopes with Gson, one with code 0 and data, one with another code and a
 * message. Only the first counts as ok, and the second keeps the code and message it was given.
 */
package cn.valmeno.xrb.base.service.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

public class BaseNewSOTest {

    @Test
    public void theEnvelopeIsOkOnlyForCodeZeroAndKeepsTheServersCodeAndMessage() {
        Gson gson = new Gson();
        BaseNewSO ok = gson.fromJson("{\"code\":0,\"data\":{\"cooldown\":60},\"message\":\"\"}", BaseNewSO.class);
        BaseNewSO clock = gson.fromJson("{\"code\":10304,\"message\":\"time error\"}", BaseNewSO.class);

        assertTrue(ok.isOk());
        assertFalse(clock.isOk());
        assertEquals(10304, clock.getCode());
        assertEquals("time error", clock.getMessage());
    }
}
