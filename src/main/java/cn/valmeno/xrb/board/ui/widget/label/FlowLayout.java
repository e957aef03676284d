/*
 * Places children in rows from left to right, starting a new row when the next child plus its
 * horizontal margins would pass the width inside padding. onMeasure walks the children to find the
 * widest row and the sum of row heights for wrap_content sizing. onLayout then rebuilds the same
 * rows into lines, lineWidths and lineHeights, which share indexes, and positions each row by
 * gravity. Every child is cast to MarginLayoutParams, which the generateLayoutParams overrides
 * supply.
 */
package cn.valmeno.xrb.board.ui.widget.label;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import cn.valmeno.xrb.board.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 流式布局 可单独使用，默认添加的子view无间距
 *
 */
public class FlowLayout extends ViewGroup {

    /**
     * 按行分组的子view集合
     */
    protected List<List<View>> lines = new ArrayList<>();

    /**
     * 每一行的高度
     */
    protected List<Integer> lineHeights = new ArrayList<>();
    /**
     * 每一行的宽度
     */
    protected List<Integer> lineWidths = new ArrayList<>();

    /**
     * 当前行的子view集合
     */
    private List<View> currentLine = new ArrayList<>();

    /**
     * 对齐方式  -1：左对齐  0：居中  1：右对齐
     */
    private int gravity;

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //获取xml设置的属性 获取自定义的属性对象值
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
        // An absent tag_gravity means -1, left; 0 centres each row and 1 right-aligns it, as the
        // switch in onLayout reads these values.
        int gravity = a.getInt(R.styleable.TagFlowLayout_tag_gravity,-1);
        // The direction is taken from the default locale once, at construction, not from the
        // view's own layout direction.
        int layoutDirection = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault());
        // Under right-to-left, a left setting (-1) becomes right (1) and a right setting (1)
        // becomes left (-1).
        if (layoutDirection == ViewCompat.LAYOUT_DIRECTION_RTL) {
            if (gravity == -1) {
                this.gravity = 1;
            } else {
                this.gravity = -1;
            }
        } else {
            this.gravity = gravity;
        }
        a.recycle();
    }

    /**
     * Children added without params get MarginLayoutParams, so the unchecked casts in onMeasure
     * and onLayout hold.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        //默认使用支持margin的布局参数
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * 摆放子view 完成流式布局
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //初始化属性值
        lines.clear();
        lineHeights.clear();
        lineWidths.clear();
        // currentLine is emptied in place, so the first row of this pass reuses that list object.
        this.currentLine.clear();

        //步骤1：遍历所有的子view
        int parentWidth = getWidth();

        //每一行的宽度以及行高
        int lineWidth = 0;
        int lineHeight = 0;


        int childrenCount = getChildCount();

        for (int i = 0; i < childrenCount; i++) {
            View childView = getChildAt(i);

            //如果childView不可见，不需要参与流式布局的摆放
            if (childView.getVisibility() == View.GONE) {
                // GONE children take no space and never enter a row.
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) childView.getLayoutParams();
            //测量每一个view的宽高
            int childViewWidth = childView.getMeasuredWidth();
            int childViewHeight = childView.getMeasuredHeight();

            //判断当前控件的宽度+当前行的宽度之和是否超过布局可用宽度
            // 如果超过，换行，记录当前行的行高、行宽，新行的行高为当前控件的高度，行宽清零
            if (childViewWidth + lineWidth + lp.leftMargin + lp.rightMargin > parentWidth - getPaddingLeft() - getPaddingRight()) {
                //行高、行宽记录
                lineHeights.add(lineHeight);
                // The finished row is stored before this child opens a new one; if the first
                // visible child alone is too wide, an empty row of width 0 and height 0 is stored
                // first.
                lines.add(currentLine);

                lineHeight = childViewHeight + lp.topMargin + lp.bottomMargin;

                lineWidths.add(lineWidth);
                lineWidth = 0;

                currentLine = new ArrayList<>();
            }

            //行宽和行高更新
            lineWidth += childViewWidth + lp.leftMargin + lp.rightMargin;
            // Row height is the tallest child including vertical margins, e.g. heights 40 and 30
            // with 5 top and 5 bottom give 50.
            lineHeight = Math.max(lineHeight, childViewHeight + lp.topMargin + lp.bottomMargin);
            //每一行view集合
            currentLine.add(childView);

        }

        //处理最后一行
        lineWidths.add(lineWidth);
        // The last row never triggers a wrap, so it is recorded here; with no visible children
        // this adds one empty row.
        lineHeights.add(lineHeight);

        lines.add(currentLine);

        int left = getPaddingLeft();
        int top = getPaddingTop();

        //处理子view的摆放
        for (int i = 0; i < lines.size(); i++) {
            //第i行
            currentLine = lines.get(i);
            lineHeight = lineHeights.get(i);
            lineWidth = lineWidths.get(i);

            int currentLineViewCount = currentLine.size();
            switch (gravity) {
                //左对齐
                case -1:
                    left = getPaddingLeft();
                    break;
                //居中对齐
                case 0:
                    // E.g. with no padding, a layout 300 wide and a row 200 wide, the row starts
                    // at (300 - 200) / 2 = 50.
                    left = (parentWidth - lineWidth) / 2 + getPaddingLeft();
                    break;
                //右对齐
                case 1:
                    // 左间距 = 总宽度 - 行宽 - paddingLeft - paddingRight
                    left = parentWidth - (lineWidth + getPaddingLeft()) - getPaddingRight();
                    //因为是右对齐，从后往前开始摆放
                    Collections.reverse(currentLine);
                    // The reversal is done in place on the list held in lines, so the first child
                    // of each row is placed rightmost; lines is rebuilt from child order on each
                    // pass, so reversals do not pile up.
                    break;
            }
            for (int j = 0; j < currentLineViewCount; j++) {
                View childView = currentLine.get(j);
                if (childView.getVisibility() == View.GONE) {
                    continue;
                }
                //获取view的layoutParams
                MarginLayoutParams lp = (MarginLayoutParams) childView.getLayoutParams();
                // Each child is offset by its left and top margins, and the next one starts after
                // its right margin.
                int cc = left + lp.leftMargin;
                int tt = top + lp.topMargin;
                int rr = cc + childView.getMeasuredWidth();
                int bb = tt + childView.getMeasuredHeight();
                //view的布局
                childView.layout(cc, tt, rr, bb);

                //更新左边的点
                left += childView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            //更新Top坐标值
            top += lineHeight;
        }
    }

    /**
     * 计算所有子控件的宽高，所占据的宽和高是所有子控件宽高之和再加上间距
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //计算自己的大小
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        //记录如果是warp_content的宽高
        int width = 0;
        // Content size without padding; it stays 0 when there are no children, leaving just the
        // padding for any dimension that is not EXACTLY.
        int height = 0;

        //记录每一行的宽高
        int lineWidth = 0;
        int lineHeight = 0;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            //如果子view不可见
            if (child.getVisibility() == View.GONE) {
                // A GONE last child still has to close the running row, otherwise that row's width
                // and height would be lost.
                if (i == childCount - 1) { // 如果是最后一个childView
                    width = Math.max(lineWidth, width);
                    height += lineHeight; //总高度需要累加最后一行的高度
                }
                continue;
            }
            //调用子view的测量方法
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            //得到childview的lp
            MarginLayoutParams mlp = (MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth() + mlp.leftMargin + mlp.rightMargin;
            int childHeight = child.getMeasuredHeight() + mlp.topMargin + mlp.bottomMargin;


            // Wraps against the spec size; if that is 0, as an UNSPECIFIED spec may be, every
            // child gets its own row.
            if (lineWidth + childWidth > sizeWidth - getPaddingLeft() - getPaddingRight()) {
                // 超过容器宽度，那么换行了，以前叠加的宽度取最大值，高度才需要累加
                width = Math.max(width, lineWidth);
                height += lineHeight;

                lineWidth = childWidth;
                lineHeight = childHeight;//重置
            } else {
                //叠加到当前的宽度当中
                lineWidth += childWidth;
                //不换行，行高取当前行最高的那个
                lineHeight = Math.max(lineHeight, childHeight);
            }

            //处理最后一个view
            if (i == childCount - 1) {
                width = Math.max(lineWidth, width);
                height += lineHeight;
            }
        }

        //设置自己的大小
        setMeasuredDimension((modeWidth == MeasureSpec.EXACTLY ? sizeWidth : width + getPaddingLeft() + getPaddingRight()),
                modeHeight == MeasureSpec.EXACTLY ? sizeHeight : height + getPaddingTop() + getPaddingBottom());
    }

    /**
     * 重写这个方法 支持 marginLayout
     */
    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Plain params keep their width and height and get zero margins, so the margin math still
        // works.
        return new MarginLayoutParams(p);
    }


    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(),attrs);
    }
}
