/*
 * Builds a two-item list bottom sheet in a Robolectric AppCompatActivity and shows it. The test
 * checks the rows the ListView holds, then taps the second row. The listener should receive that
 * row's position and item and dismiss the sheet.
 */
package cn.valmeno.xrb.base.ui.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import cn.valmeno.xrb.base.ui.R;
import cn.valmeno.xrb.base.ui.widget.dialog.data.ListItemData;
import cn.valmeno.xrb.base.ui.widget.dialog.ext.QMUIBottomSheetV2;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListBottomSheetBuilderTest {

    @Test
    public void theSheetShowsItsItemsAndReportsTheOneTapped() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // AppCompatActivity needs an AppCompat theme before its content is created, so the theme
        // is set before setup runs the lifecycle.
        controller.get().setTheme(com.cisdi.banli.R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        List<String> tapped = new ArrayList<>();
        QMUIBottomSheetV2 sheet = new ListBottomSheetBuilder(activity)
                .addItem("图片")
                .addItem("文件")
                .setListener(new ListBottomSheetBuilder.SimpleListItemListener() {
                    @Override
                    public void onItemClick(QMUIBottomSheetV2 bottomSheet, View view, int position, ListItemData item) {
                        tapped.add(position + ":" + item.getText());
                        // The listener dismisses the sheet itself; the isShowing check at the end
                        // depends on this call.
                        bottomSheet.dismiss();
                    }
                })
                .build();
        sheet.show();
        // Idling the main looper runs the queued show and layout work, so the ListView has its
        // children.
        ShadowLooper.idleMainLooper();

        ListView listView = sheet.findViewById(R.id.bottom_sheet_listview);
        // The two items, then the cancel row.
        assertEquals(3, listView.getChildCount());
        // Row 1 is the second item added, and it shows its text in tv_content.
        assertEquals("文件", ((TextView) listView.getChildAt(1).findViewById(R.id.tv_content)).getText().toString());

        listView.getChildAt(1).performClick();
        // Runs the work posted by the click, including the dismiss, before the asserts.
        ShadowLooper.idleMainLooper();
        // The listener reports the zero-based position together with the item's text.
        assertEquals(List.of("1:文件"), tapped);
        assertTrue(!sheet.isShowing());
    }
}
