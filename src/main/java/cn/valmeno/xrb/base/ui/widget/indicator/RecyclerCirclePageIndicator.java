/*
 * Draws one dot per adapter item of a RecyclerView that must be a RecyclerViewPager, then paints
 * the selected page over them with the fill paint; unless allCircles is set, the last item is
 * drawn as a plus sign instead of a dot. setViewPager binds the view and adds a page-changed
 * listener, which moves currentPage and selectedPage, and a scroll listener, which records
 * scrollState; both also forward events to an optional ViewPager.OnPageChangeListener. onDraw and
 * onMeasure read the adapter's item count on every pass, so the row follows adapter changes.
 * setCurrentItem throws until setViewPager has bound a view, and saved state carries only
 * currentPage.
 */
package cn.valmeno.xrb.base.ui.widget.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.core.view.ViewConfigurationCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.valmeno.xrb.base.service.utils.DensityUtils;
import cn.valmeno.xrb.base.ui.R;
import cn.valmeno.xrb.base.ui.widget.recyclerviewpager.RecyclerViewPager;

/**
 * 根据RecyclerViewPager滚动关联的小圆点指示器
 */
public class RecyclerCirclePageIndicator extends View {

    /**
     * These match the android:orientation values (horizontal 0, vertical 1), so the attribute read
     * in the constructor maps straight onto them and setOrientation accepts only these two.
     */
    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;

    /**
     * 小圆点画笔
     */
    private Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 空心小圆点画笔
     */
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 选中圆点画笔
     */
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 是否全部显示为圆点，否则最后一个显示为加号
    private boolean allCircles = false;
    /**
     * 是否居中显示
     */
    private boolean centered;
    /**
     * 指示器方向
     */
    private int orientation;
    // 圆点间隔默认6dp
    private int gap;
    // 小圆点半径
    private float radius;
    // 选中圆点是否直接跳到目标页
    private boolean snap;

    /**
     * currentPage places the filled dot when snap is off and decides whether the plus sign is
     * drawn as selected; selectedPage places the filled dot when snap is on. Page changes and
     * state restore set both, but setCurrentItem sets only currentPage.
     */
    private int currentPage;
    private int selectedPage;
    /**
     * Last state reported by the scroll listener; while it is dragging and snap is off,
     * page-changed events are ignored.
     */
    private int scrollState;
    /**
     * Fraction of a step added to currentPage to place the filled dot when snap is off.
     */
    private float scrollOffset;

    private RecyclerView recyclerView;
    /**
     * Optional listener that receives onPageSelected, onPageScrollStateChanged and onPageScrolled
     * copies of this view's own events.
     */
    private ViewPager.OnPageChangeListener pageListener;

    public RecyclerCirclePageIndicator(Context context) {
        this(context, null);
    }

    public RecyclerCirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerCirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout preview returns before any attribute is read, so radius and gap stay 0 there
        // and nothing visible is drawn.
        if (isInEditMode()) {
            return;
        }
        // Defaults when attributes are absent: centered, horizontal, 1dp stroke, 3dp radius, snap
        // off, and the listed colours.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);

        centered = a.getBoolean(R.styleable.CirclePageIndicator_centered, true);
        orientation = a.getInt(R.styleable.CirclePageIndicator_android_orientation, HORIZONTAL);
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, Color.parseColor("#66FFFFFF")));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, Color.parseColor("#FFDDDDDD")));
        strokePaint.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, DensityUtils.dp2px(getContext(), 1.0F)));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, Color.parseColor("#FFFFFFFF")));

        radius = a.getDimension(R.styleable.CirclePageIndicator_radius, DensityUtils.dp2px(getContext(), 3.0F));
        snap = a.getBoolean(R.styleable.CirclePageIndicator_snap, false);

        Drawable background = a.getDrawable(R.styleable.CirclePageIndicator_android_background);
        if (background != null) {
            setBackgroundDrawable(background);
        }

        a.recycle();

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        int mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        // The gap is fixed at 6dp here rather than read from attributes; only setGap changes it.
        gap = DensityUtils.dp2px(getContext(), 6.0F);
    }

    /**
     * 返回当前选中页
     */
    public int getCurrentPage() {
        return currentPage;
    }

    public int getFillColor() {
        return fillPaint.getColor();
    }

    public int getOrientation() {
        return orientation;
    }

    public int getPageColor() {
        return pagePaint.getColor();
    }

    public float getRadius() {
        return radius;
    }

    public int getStrokeColor() {
        return strokePaint.getColor();
    }

    public float getStrokeWidth() {
        return strokePaint.getStrokeWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (recyclerView == null) {
            return;
        }
        // The adapter is known to be non-null only at bind time; the count is re-read on every
        // draw.
        final int count = recyclerView.getAdapter().getItemCount();
        if (count == 0) {
            return;
        }
        // If the adapter shrank below the current page, it scrolls to the last item and skips this
        // pass, because setCurrentItem calls invalidate. E.g. count 3, currentPage 5 calls
        // setCurrentItem(2).
        if (currentPage >= count) {
            setCurrentItem(count - 1);
            return;
        }

        // "Long" is the axis the dots run along and "short" the axis across it, so one layout
        // computation serves both orientations.
        int longSize;
        int longPaddingBefore;
        int longPaddingAfter;
        int shortPaddingBefore;
        if (orientation == HORIZONTAL) {
            longSize = getWidth();
            longPaddingBefore = getPaddingLeft();
            longPaddingAfter = getPaddingRight();
            shortPaddingBefore = getPaddingTop();
        } else {
            longSize = getHeight();
            longPaddingBefore = getPaddingTop();
            longPaddingAfter = getPaddingBottom();
            shortPaddingBefore = getPaddingLeft();
        }

        // Centre-to-centre distance between neighbouring dots: one diameter plus the gap. E.g.
        // radius 3px and gap 6px give 12px.
        final float threeRadius = radius * 2 + gap;
        // The first dot's centre sits one radius past the leading padding on each axis, so the dot
        // touches the padding edge.
        final float shortOffset = shortPaddingBefore + radius;
        float longOffset = longPaddingBefore + radius;
        if (centered) {
            // Shifts the row so its midpoint matches the content midpoint. The row length is taken
            // as count * step minus one gap. E.g. content 200, count 4, step 36, gap 18:
            // shift = 100 - 63 = 37.
            longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f) - ((count * threeRadius - gap) / 2.0f);
        }

        float dX;
        float dY;

        float pageFillRadius = radius;
        if (strokePaint.getStrokeWidth() > 0) {
            pageFillRadius -= strokePaint.getStrokeWidth();
        }

        // 画所有小圆点
        for (int i = 0; i < count; i++) {
            float drawLong = longOffset + (i * threeRadius);
            if (orientation == HORIZONTAL) {
                dX = drawLong;
                dY = shortOffset;
            } else {
                dX = shortOffset;
                dY = drawLong;
            }
            // 最后一个小圆点用加号替代
            boolean showAdd = !allCircles && (i == count - 1);
            if (showAdd) {
                float left = dX - radius;
                float right = dX + radius;
                float top = dY - radius;
                float bottom = dY + radius;
                float inputWidth = 5;
                pagePaint.setStrokeCap(Paint.Cap.ROUND);
                pagePaint.setStrokeWidth(inputWidth);
                canvas.drawLine(left, dY, right, dY, pagePaint);
                canvas.drawLine(dX, top, dX, bottom, pagePaint);
            } else {
                // Circles use the same cap and width setup as the plus sign, but pagePaint is FILL
                // style, so the circle is a solid disc of the given radius.
                float inputWidth = 5;
                pagePaint.setStrokeCap(Paint.Cap.ROUND);
                pagePaint.setStrokeWidth(inputWidth);
                canvas.drawCircle(dX, dY, radius, pagePaint);
            }
        }

        // 计算选中态小圆点offset
        float cx = 0;
        // With snap on, the filled dot jumps to whole pages. With snap off, it is placed at
        // currentPage + scrollOffset steps, e.g. page 1 with offset 0.5 and a 12px step gives cx
        // 18, halfway between dots 1 and 2.
        if (snap) {
            cx = selectedPage * threeRadius;
        } else {
            cx = (currentPage + scrollOffset) * threeRadius;
        }

        if (orientation == HORIZONTAL) {
            dX = longOffset + cx;
            dY = shortOffset;
        } else {
            dX = shortOffset;
            dY = longOffset + cx;
        }
        // 最后一个是加号，选中圆点要特殊处理
        if (!allCircles && currentPage == count - 1) {
            float left = dX - radius;
            float right = dX + radius;
            float top = dY - radius;
            float bottom = dY + radius;
            float inputWidth = 5;
            fillPaint.setStrokeCap(Paint.Cap.ROUND);
            fillPaint.setStrokeWidth(inputWidth);
            canvas.drawLine(left, dY, right, dY, fillPaint);
            canvas.drawLine(dX, top, dX, bottom, fillPaint);
        } else {
            float inputWidth = 5;
            fillPaint.setStrokeCap(Paint.Cap.ROUND);
            fillPaint.setStrokeWidth(inputWidth);
            canvas.drawCircle(dX, dY, radius, fillPaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In vertical orientation the long-side measurement feeds the height and the short-side
        // one feeds the width.
        if (orientation == HORIZONTAL) {
            setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        } else {
            setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // selectedPage is matched to the restored page so that snap and non-snap drawing agree;
        // requestLayout also forces a redraw.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPage = savedState.currentPage;
        selectedPage = currentPage;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.currentPage = currentPage;
        return savedState;
    }

    public void setAllCircleIndicator(boolean allCircles) {
        this.allCircles = allCircles;
        invalidate();
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
        invalidate();
    }

    /**
     * This scrolls the bound view and moves currentPage at once, without waiting for the
     * page-changed listener; selectedPage is left to that listener.
     */
    public void setCurrentItem(int item) {
        if (recyclerView == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        recyclerView.scrollToPosition(item);
        currentPage = item;
        invalidate();
    }

    public void setFillColor(int fillColor) {
        fillPaint.setColor(fillColor);
        invalidate();
    }

    /**
     * Unlike the other setters, this neither invalidates nor requests layout, so the new gap shows
     * only at the next draw or measure.
     */
    public void setGap(int gap) {
        this.gap = gap;
    }

    //--------------------------------------------------------------------------------------------------
//viewPager滚动监听
    public void setOnPageListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    public void setOrientation(int orientation) {
        // Only 0 and 1 are accepted; a layout pass is requested because the measured sides swap.
        switch (orientation) {
            case HORIZONTAL:
            case VERTICAL:
                this.orientation = orientation;
                requestLayout();
                break;

            default:
                throw new IllegalArgumentException("Orientation must be either HORIZONTAL or VERTICAL.");
        }
    }

    public void setPageColor(int pageColor) {
        pagePaint.setColor(pageColor);
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        strokePaint.setColor(strokeColor);
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setViewPager(RecyclerView view) {
        // Rebinding the same view returns early, so listeners are not added twice.
        if (this.recyclerView == view) {
            return;
        }
        // clearOnScrollListeners removes every scroll listener on the old view, not only the one
        // this class added.
        if (this.recyclerView != null) {
            asRecyclerViewPager(this.recyclerView).clearOnPageChangedListeners();
            asRecyclerViewPager(this.recyclerView).clearOnScrollListeners();
        }
        // This check runs before the field is assigned, so a view without an adapter leaves
        // recyclerView pointing at the previous view.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        this.recyclerView = view;
        asRecyclerViewPager(view).addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void onPageChanged(int oldPosition, int newPosition) {
                // Page changes are taken while settling or idle, or at any time with snap on. This
                // keeps the filled dot from jumping while the user is still dragging.
                if (snap || scrollState == RecyclerView.SCROLL_STATE_SETTLING
                        || scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    currentPage = newPosition;
                    selectedPage = newPosition;
                    invalidate();
                    if (pageListener != null) {
                        pageListener.onPageSelected(newPosition);
                    }
                }
            }
        });
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Stored for the page-changed gate above, then forwarded unchanged.
                scrollState = newState;

                if (pageListener != null) {
                    pageListener.onPageScrollStateChanged(scrollState);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (pageListener != null) {
                    // Forwards the view's current position, an offset fraction of 0, and dx as the
                    // pixel offset; dy is not forwarded.
                    pageListener.onPageScrolled(asRecyclerViewPager(RecyclerCirclePageIndicator.this.recyclerView).getCurrentPosition(), 0, dx);
                }
            }
        });
        invalidate();
    }

    /**
     * Every listener call needs RecyclerViewPager methods, so any other RecyclerView is rejected
     * with IllegalArgumentException.
     */
    private RecyclerViewPager asRecyclerViewPager(RecyclerView rv) {
        if (rv instanceof RecyclerViewPager) {
            return (RecyclerViewPager) rv;
        } else {
            throw new IllegalArgumentException("this view is not RecyclerViewPager type");
        }
    }

    /**
     * 计算控件短边尺寸
     */
    private int measureHeight(int measureSpec) {
        // The wanted size is one diameter plus top and bottom padding plus 1, e.g. radius 3 and no
        // padding give 7. AT_MOST caps it at the spec size. Top and bottom padding are used even
        // in vertical orientation, where this measures the width.
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * 计算控件长边尺寸
     */
    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Before a view is bound, the item count is unknown, so the spec size is taken as given
        // whatever its mode.
        if (specMode == MeasureSpec.EXACTLY || recyclerView == null) {
            result = specSize;
        } else {
            final int count = recyclerView.getAdapter().getItemCount();
            // Count diameters plus count - 1 gaps plus horizontal padding plus 1. E.g. 4 items,
            // radius 3 and gap 6 give 24 + 18 + 1 = 43.
            result = (int) (getPaddingLeft() + getPaddingRight() + (count * 2 * radius) + (count - 1) * gap + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Carries only currentPage across state save and restore; radius, colours and snap come back
     * from attributes or setters.
     */
    static class SavedState extends BaseSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        int currentPage;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Fields must be read in the order writeToParcel writes them: the superclass state first,
         * then currentPage.
         */
        private SavedState(Parcel in) {
            super(in);
            currentPage = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPage);
        }
    }

}
