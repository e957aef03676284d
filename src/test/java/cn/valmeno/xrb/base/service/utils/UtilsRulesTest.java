/*
 * Pins small utility rules under Robolectric. They cover dp-to-px at a chosen density, the 600dp
 * tablet threshold, URL query decoding and a date parse-and-format round trip. They also cover hex
 * MD5, list batching and image type detection.
 */
package cn.valmeno.xrb.base.service.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Test
    @Config(qualifiers = "xxhdpi")
    public void dpAreConvertedWithTheDisplaysDensity() {
        // xxhdpi has a density of 3, so 16dp gives 48px.
        assertEquals(48, DensityUtils.dp2px(RuntimeEnvironment.getApplication(), 16f));
        // 17.5 * 3 = 52.5, and the expected 53 shows that the half is rounded up rather than cut
        // off.
        assertEquals(53, DensityUtils.dp2px(RuntimeEnvironment.getApplication(), 17.5f));
    }

    @Test
    public void aDeviceWhoseSmallestSideIs600dpIsATablet() {
        assertFalse(DeviceUtils.isTablet(RuntimeEnvironment.getApplication()));

        // setQualifiers changes the configuration of the running test, so the same application now
        // reports a smallest width of 600dp.
        RuntimeEnvironment.setQualifiers("sw600dp");

        assertTrue(DeviceUtils.isTablet(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aPushLinksQueryGivesTheBoardAndCardIds() {
        Map<String, String> params = UrlUtils.getQueryParams("https://kb.example/kanban/card/detail?kanbanId=k%201&cardId=c2");

        // The %20 escape is decoded to a space in the returned value.
        assertEquals("k 1", params.get("kanbanId"));
        assertEquals("c2", params.get("cardId"));
    }

    @Test
    public void aDeadlineTextParsesToTheTimeThatFormatsBackToIt() throws Exception {
        long time = DateUtils.parseWithPattern("2024-03-05 18:00", "yyyy-MM-dd HH:mm").getTime();

        // The parsed time formats back to the same fields, even with a different separator in the
        // pattern.
        assertEquals("2024/03/05 18:00", DateUtils.formatDate(time, "yyyy/MM/dd HH:mm"));
        assertEquals("18:00", DateUtils.formatDate(time, "HH:mm"));
    }

    @Test
    public void rowIdsAreTheHexMd5OfTheirParts() {
        // The digest is returned as 32 lowercase hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5("abc"));
    }

    @Test
    public void batchesKeepTheOrderAndTheLastHoldsTheRest() {
        List<List<String>> batches = ListUtils.split(Arrays.asList("a", "b", "c", "d", "e", "f", "g"), 5);

        // Seven items in batches of five give one full batch and a last batch of the remaining
        // two, in the original order.
        assertEquals(Arrays.asList(Arrays.asList("a", "b", "c", "d", "e"), Arrays.asList("f", "g")), batches);
    }

    @Test
    public void imageAttachmentsAreTheImgTypeAndImageMimeTypes() {
        assertTrue(FileTypeUtils.isImage("img"));
        assertTrue(FileTypeUtils.isImage("image/png"));
        assertFalse(FileTypeUtils.isImage("video"));
        assertFalse(FileTypeUtils.isImage("application/pdf"));
        // A null type counts as not an image rather than failing.
        assertFalse(FileTypeUtils.isImage(null));
    }
}
