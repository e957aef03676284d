/*
 * Checks the offsets that spacing decorations give to RecyclerView items. The offsets helper lays
 * out a fixed-size adapter in a 900 by 2000 RecyclerView and reads each child's decoration insets
 * from its layout manager. The tests compare these insets with expected Rects. They cover
 * LinearSpacingItemDecoration in both orientations and with both builder styles,
 * GridSpacingItemDecoration with and without edges, and a linear RecyclerViewDivider.
 */
package cn.valmeno.xrb.base.ui.widget.decoration;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.valmeno.xrb.base.ui.widget.decoration.v2.RecyclerViewDivider;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpacingDecorationTest {

    /** Lays out count items under the decoration and returns each item's offsets (left, top, right, bottom). */
    private static Rect[] offsets(RecyclerView.LayoutManager layoutManager, RecyclerView.ItemDecoration decoration, int count) {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(decoration);
        // Every item is a bare 50 by 50 View, so all count children fit in the laid-out area and
        // findViewByPosition finds each of them.
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(50, 50));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count;
            }
        });
        // An exact measure and layout pass make the layout manager create the children and compute
        // their decoration insets, which the loop then reads back.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 900, 2000);
        Rect[] result = new Rect[count];
        for (int i = 0; i < count; i++) {
            View child = layoutManager.findViewByPosition(i);
            // The Rect holds the four insets, not a position on screen.
            result[i] = new Rect(layoutManager.getLeftDecorationWidth(child), layoutManager.getTopDecorationHeight(child),
                    layoutManager.getRightDecorationWidth(child), layoutManager.getBottomDecorationHeight(child));
        }
        return result;
    }

    private static LinearLayoutManager linear(int orientation) {
        // The layout is not reversed, so position 0 sits at the top or the left.
        return new LinearLayoutManager(RuntimeEnvironment.getApplication(), orientation, false);
    }

    @Test
    public void linearSpacingGoesBetweenItemsAndAtTheEdgesOnlyWhenAsked() {
        Rect[] inner = offsets(linear(RecyclerView.VERTICAL),
                LinearSpacingItemDecoration.newBuilder().spacing(10).orientation(1).includeEdge(false).build(), 3);
        assertEquals(new Rect(0, 0, 0, 10), inner[0]);
        assertEquals(new Rect(0, 0, 0, 10), inner[1]);
        // Without edges the last item gets no bottom space, so spacing appears only between items.
        assertEquals(new Rect(0, 0, 0, 0), inner[2]);

        Rect[] edge = offsets(linear(RecyclerView.VERTICAL),
                LinearSpacingItemDecoration.builder().setSpacing(10).setOrientation(1).setIncludeEdge(true).build(), 3);
        // With edges the first item also gets the spacing on top, and the last item keeps it
        // below.
        assertEquals(new Rect(0, 10, 0, 10), edge[0]);
        assertEquals(new Rect(0, 0, 0, 10), edge[2]);

        // No orientation is set here, and the right-only space shows the default is horizontal.
        Rect[] horizontal = offsets(linear(RecyclerView.HORIZONTAL),
                LinearSpacingItemDecoration.newBuilder().setSpacing(5).build(), 2); // horizontal unless told
        assertEquals(new Rect(0, 0, 5, 0), horizontal[0]);
        assertEquals(new Rect(0, 0, 0, 0), horizontal[1]);
    }

    @Test
    public void gridSpacingSharesTheColumnGapsEvenly() {
        Context context = RuntimeEnvironment.getApplication();
        Rect[] inner = offsets(new GridLayoutManager(context, 3),
                GridSpacingItemDecoration.newBuilder().horizontalSpacing(9).verticalSpacing(6).includeEdge(false).build(), 4);
        // 9 px between columns, none at the outer edges; rows after the first get the row gap on top.
        assertEquals(new Rect(0, 0, 6, 0), inner[0]);
        // Without edges each column gives up 9 * 2 / 3 = 6 px, split 0|6, 3|3 and 6|0, so each
        // pair of neighbouring insets adds up to the 9 px gap.
        assertEquals(new Rect(3, 0, 3, 0), inner[1]);
        assertEquals(new Rect(6, 0, 0, 0), inner[2]);
        // Item 3 starts the second row in column 0, so it repeats column 0's sides and gets the 6
        // px row gap on top.
        assertEquals(new Rect(0, 6, 6, 0), inner[3]);

        Rect[] edge = offsets(new GridLayoutManager(context, 3),
                GridSpacingItemDecoration.builder().setHorizontalSpacing(9).setVerticalSpacing(6).setIncludeEdge(true).build(), 4);
        // With edges each column takes 9 * 4 / 3 = 12 px, split 9|3, 6|6 and 3|9, so the outer
        // edges get 9 and each inner gap is 3 + 6 = 9.
        assertEquals(new Rect(9, 6, 3, 6), edge[0]);
        assertEquals(new Rect(6, 6, 6, 6), edge[1]);
        assertEquals(new Rect(3, 6, 9, 6), edge[2]);
        // Only the first row gets 6 on top and every item gets 6 at the bottom, so the second
        // row's top is 0.
        assertEquals(new Rect(9, 0, 3, 6), edge[3]);
    }

    @Test
    public void linearDividerSpacesEveryItemButTheLast() {
        // dividerSize sets the space below each item; only the bottom inset is checked here.
        Rect[] rects = offsets(linear(RecyclerView.VERTICAL), RecyclerViewDivider.linear().dividerSize(24).build(), 3);
        assertEquals(24, rects[0].bottom);
        assertEquals(24, rects[1].bottom);
        // The last item gets no divider space.
        assertEquals(0, rects[2].bottom);
    }
}
