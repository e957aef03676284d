/*
 * Fills the flow from a TagAdapter: setAdapter clears all children, then wraps each tag view in a
 * CheckableTagLayout and adds it while its estimated width still fits a budget derived from screen
 * width. An ellipsis entry ends the list once the next tag no longer fits. Clicks on a tag's
 * container reach the OnTagClickListener with the container and the adapter index. Before
 * measuring, containers whose tag view is GONE are hidden as well, so FlowLayout skips them.
 */
package cn.valmeno.xrb.board.ui.widget.label;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.valmeno.xrb.base.service.utils.DensityUtils;
import cn.valmeno.xrb.base.service.utils.QtLog;
import cn.valmeno.xrb.board.ui.R;

/**
 * 标签流式布局，按预估宽度依次添加标签，空间不足时末尾显示...
 * 依赖于adapter模式，外部传入item类，与view数据脱离耦合
 */
public class LabelFlowLayout extends FlowLayout {



    private TagAdapter adapter;

    private OnTagClickListener itemClickListener;

    public LabelFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The adapter is dereferenced without a check, so setAdapter must not pass null.
     */
    private void populate() {
        removeAllViews();
        TagAdapter adapter = this.adapter;

        //假设最大宽度
        int maxWidth = DensityUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(getContext(), 60)
                - DensityUtils.dp2px(getContext(), 26);
        // The budget is screen width minus 60dp and 26dp, not this view's width, so it is known
        // before the first measure.
        int plusWidth = DensityUtils.dp2px(getContext(),4);
        int ellipsisMinWidth = DensityUtils.dp2px(getContext(),30);
        int currentWidth = 0;

        QtLog.logError("总数view："+adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView runs for every index examined, including one that ends up replaced by the
            // ellipsis.
            View tagView = adapter.getView(this, i, adapter.getItem(i));

            // The pre-checked list is read as per-item widths in pixels and must hold at least
            // getCount entries; each tag adds its width plus the 4dp gap.
            currentWidth += ((Integer) adapter.getPreCheckedList().get(i)).intValue() + plusWidth;

            // Tag i is replaced by an ellipsis if it overflows, or, when more tags follow, if less
            // than ellipsisMinWidth + plusWidth would remain after it. Example: maxWidth 548, plusWidth 8,
            // ellipsisMinWidth 60: at currentWidth 485, 63 ≤ 68, so the ellipsis is shown and no
            // more tags are added.
            if(currentWidth>maxWidth){
                //超过最大宽度，显示末尾...点位
                addEllipsisView();

                // The break ends the loop, so at most one ellipsis is added and later items are
                // never fetched.
                break;
            }else if(i < adapter.getCount() - 1 && maxWidth-currentWidth<=ellipsisMinWidth+plusWidth){
                //剩余空间不足以放下...点位，显示末尾...点位
                addEllipsisView();

                break;
            }
            addTagView(i, tagView);
            QtLog.logError(adapter.hashCode()+"@添加 子view:"+i);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();

        //标签view隐藏时同步隐藏其容器
        for (int i = 0; i < childCount; i++) {
            CheckableTagLayout tagView = (CheckableTagLayout) getChildAt(i);
            if (tagView.getVisibility() == View.GONE) {
                continue;
            }
            // The change is one way: a container hidden here is skipped by the check above on
            // later passes, so making the tag visible again leaves the container GONE.
            if(tagView.getTagView().getVisibility()==View.GONE){
                tagView.setVisibility(View.GONE);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        populate();
    }

    /**
     * 设置标签点击事件
     */
    public void setItemClicktListener(OnTagClickListener itemClickListener) {
        // The field is read at click time, so setting it after setAdapter still reaches tags that
        // were already added.
        this.itemClickListener = itemClickListener;
    }


    public interface OnTagClickListener {
        void onTagClick(View view, int position);
    }


    /**
     * The ellipsis gets the same container type as tags and 5dp margins on each side, but no click
     * listener.
     */
    private void addEllipsisView() {
        TextView tagView = new TextView(getContext());
        tagView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_9C9EB9));
        tagView.setText("...");


        FrameLayout container = new CheckableTagLayout(getContext());

        tagView.setDuplicateParentStateEnabled(true);
        if (tagView.getLayoutParams() != null) {
            container.setLayoutParams(tagView.getLayoutParams());
        } else {
            MarginLayoutParams lp = new MarginLayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.setMargins(dpToPx(getContext(), 5), dpToPx(getContext(), 5),
                    dpToPx(getContext(), 5), dpToPx(getContext(), 5));
            container.setLayoutParams(lp);
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The ellipsis text is 27dp tall and as wide as its content.
        lp.height = DensityUtils.dp2px(getContext(),27);
        lp.width = LayoutParams.WRAP_CONTENT;
        tagView.setLayoutParams(lp);

        container.addView(tagView);


        addView(container);
    }

    private void addTagView(int position,View tagView){
        CheckableTagLayout container = new CheckableTagLayout(getContext());

        tagView.setDuplicateParentStateEnabled(true);
        // Params the adapter set on the tag move to the container, and the tag is then made to
        // fill the container.
        if (tagView.getLayoutParams() != null) {
            container.setLayoutParams(tagView.getLayoutParams());
        } else {
            MarginLayoutParams lp = new MarginLayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.setMargins(dpToPx(getContext(), 5), dpToPx(getContext(), 5),
                    dpToPx(getContext(), 5), dpToPx(getContext(), 5));
            container.setLayoutParams(lp);
        }
        tagView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

        container.addView(tagView);

        addView(container);

        // The tag is made non-clickable so taps go to the container, and the listener reports the
        // container, not the tag.
        tagView.setClickable(false);
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onTagClick(container,position);
                }
            }
        });
    }

    /**
     * Rounds to the nearest pixel, e.g. 5dp at density 2.75 gives 13.75 + 0.5, truncated to 14.
     */
    private static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
