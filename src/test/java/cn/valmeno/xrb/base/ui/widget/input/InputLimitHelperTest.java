/*
 * Checks that InputLimitHelper.setMaxLength cuts entered text at the limit while keeping filters
 * already set on the EditText. A second call replaces the limit instead of adding another.
 */
package cn.valmeno.xrb.base.ui.widget.input;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.InputFilter;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputLimitHelperTest {

    @Test
    public void inputIsCutAtTheLimitAndOtherFiltersStay() {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        InputLimitHelper.setMaxLength(editText, 5);
        editText.setText("abcdefgh");
        // AllCaps still applies, so the eight letters become the first five in uppercase.
        assertEquals("ABCDE", editText.getText().toString());

        // A second limit replaces the first rather than adding to it.
        InputLimitHelper.setMaxLength(editText, 3);
        editText.setText("xyzw");
        assertEquals("XYZ", editText.getText().toString());
        // Two filters remain, AllCaps and a single length limit, so the earlier limit of 5 is
        // gone.
        assertEquals(2, editText.getFilters().length);
    }
}
