/*
 * Runs a row of equal-width text tabs with a rounded indicator under the selected title and
 * optional per-tab message badges. setTabData copies the titles and buildTabs inflates one child
 * per title into the internal LinearLayout; clicks route through setCurrentTab, which recolors
 * titles via updateTabSelection and either animates or redraws the indicator. The indicator's
 * left/right edges live in indicatorBounds, filled from layout by updateIndicatorPosition or per
 * frame by onAnimationUpdate, and onDraw paints it. Methods that look up tabs by index assume
 * setTabData has already run.
 */
package cn.valmeno.xrb.base.ui.widget;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmeno.xrb.base.service.utils.DensityUtils;
import cn.valmeno.xrb.base.service.utils.DeviceUtils;
import cn.valmeno.xrb.base.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义TabLayout
 */
public class CustomTabLayout extends FrameLayout implements ValueAnimator.AnimatorUpdateListener {

  /**
   * Kept for inflating tab views and for the dp/sp-to-pixel conversions.
   */
  private Context context;

  private ArrayList<String> tabTitles = new ArrayList<>();

  private LinearLayout tabContainer;
  /**
   * onDraw resets this to one fifth of the view height before every paint.
   */
  private float indicatorHeight;
  /**
   * A value of -1 means the XML attribute was absent; the width is recomputed from the selected
   * title's text whenever the indicator is positioned.
   */
  private float indicatorWidth;
  private float indicatorCornerRadius;
  private int indicatorColor;
  /**
   * Negative means automatic: startIndicatorAnimation then picks 500 ms with bounce or 250 ms
   * without and stores that choice here.
   */
  private long indicatorAnimDuration;
  private boolean indicatorAnimEnable;
  private boolean indicatorBounceEnable;

  /**
   * Only left and right are used, relative to tabContainer; onDraw adds the left padding and
   * derives top and bottom from the view height.
   */
  private Rect indicatorBounds = new Rect();
  private GradientDrawable indicatorDrawable = new GradientDrawable();


  private int tabCount;
  private int currentTab;
  /**
   * The previous selection; it is the animation's start tab and is passed to onTabReselect.
   */
  private int lastTab;


  private OvershootInterpolator bounceInterpolator = new OvershootInterpolator(1.5f);

  /**
   * With animation on, the indicator is taken from layout only on the first draw; afterwards the
   * animator alone moves it.
   */
  private boolean needsIndicatorInit = true;
  /**
   * Scratch paint used only to measure title widths at textSize.
   */
  private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private float textSize;

  private int textSelectColor;
  private int textUnselectColor;

  /**
   * 2 makes every title fake-bold, 0 clears it, and Typeface.BOLD (1) bolds only the selected
   * title in updateTabSelection.
   */
  private int textBold;

  private boolean textAllCaps;


  private OnTabSelectListener tabSelectListener;

  /**
   * Marks positions whose badge margins showMsgTipCount has already set, so they are applied once
   * per position.
   */
  private SparseArray<Boolean> msgTipShown = new SparseArray<>();

  /**
   * Explicit XML height in pixels, or 0; when positive, setMsgTipMargin centres badges against the
   * text line.
   */
  private int layoutHeight;

  public CustomTabLayout(Context context) {
    this(context, null, 0);
  }

  public CustomTabLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // FrameLayout skips onDraw by default; the indicator is painted there.
    this.setWillNotDraw(false);
    setClipChildren(false);
    setClipToPadding(false);
    this.context = context;

    // The container is this view's child, and each tab's index in it equals its tab position.
    tabContainer = new LinearLayout(context);
    addView(tabContainer);

    initAttributes(context, attrs);

    // an explicit layout_height (not match_parent / wrap_content) is kept for positioning the message tip
    String height = attrs == null ? null : attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_height");
    if (height != null && !height.equals("-1") && !height.equals("-2")) {
      int[] systemAttrs = {android.R.attr.layout_height};
      TypedArray a = context.obtainStyledAttributes(attrs, systemAttrs);
      layoutHeight = a.getDimensionPixelSize(0, -2);
      a.recycle();
    }

    // Built once over the two shared Bounds objects; startIndicatorAnimation updates them and
    // resets the object values before each run.
    boundsAnimator = ValueAnimator.ofObject(new BoundsEvaluator(), previousBounds, selectedBounds);
    boundsAnimator.addUpdateListener(this);

  }

  /**
   * Reapplies colour, size, caps and bold to every tab. Uppercasing rewrites the shown text, so it
   * stays until setTabData rebuilds the tabs.
   */
  private void updateTabTextStyles() {

    for (int i = 0; i < tabCount; i++) {
      View tabView = tabContainer.getChildAt(i);

      TextView title = (TextView) tabView.findViewById(R.id.tv_tab_title);

      title.setTextColor(i == currentTab ? textSelectColor : textUnselectColor);
      title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

      if (textAllCaps) {
        title.setText(title.getText().toString().toUpperCase());
      }

      if (textBold == 2) {
        title.getPaint().setFakeBoldText(true);
      } else if (textBold == 0) {
        title.getPaint().setFakeBoldText(false);
      }

    }
  }

  public int getCurrentTab() {
    return currentTab;
  }


  public long getIndicatorAnimDuration() {
    return indicatorAnimDuration;
  }

  public int getIndicatorColor() {
    return indicatorColor;
  }

  public float getIndicatorCornerRadius() {
    return indicatorCornerRadius;
  }

  public float getIndicatorHeight() {
    return indicatorHeight;
  }

  public float getIndicatorWidth() {
    return indicatorWidth;
  }

  public int getTabCount() {
    return tabCount;
  }

  public int getTextBold() {
    return textBold;
  }

  public int getTextSelectColor() {
    return textSelectColor;
  }

  public int getTextUnselectColor() {
    return textUnselectColor;
  }

  public float getTextsize() {
    return textSize;
  }


  /**
   * Each frame receives interpolated tab edges and centres the indicator within that span, using
   * the current tab's width. Example: bounds.left 100, tab width 200, measured title 64 px plus 16
   * px padding gives a width of 80, so left is 160 and right is 240. The edges assigned first are
   * overwritten below.
   */
  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    View currentTabView = tabContainer.getChildAt(currentTab);
    CustomTabLayout.Bounds bounds = (CustomTabLayout.Bounds) animation.getAnimatedValue();
    indicatorBounds.left = (int) bounds.left;
    indicatorBounds.right = (int) bounds.right;

    //update indicator width
    TextView title = (TextView) currentTabView.findViewById(R.id.tv_tab_title);
    textPaint.setTextSize(textSize);
    indicatorWidth = textPaint.measureText(title.getText().toString()) + dpToPx(4) * 2;

    indicatorBounds.left = (int) (bounds.left + (currentTabView.getWidth() - indicatorWidth) / 2);
    indicatorBounds.right = (int) (indicatorBounds.left + indicatorWidth);
    invalidate();
  }

  /**
   * lastTab must be saved before the overwrite so the animation starts from the old tab; the index
   * is not range-checked.
   */
  public void setCurrentTab(int currentTab) {
    this.lastTab = this.currentTab;

    this.currentTab = currentTab;

    updateTabSelection(currentTab);
    if (indicatorAnimEnable) {
      startIndicatorAnimation();
    } else {
      invalidate();
    }
  }

  /**
   * @param duration animate duration
   */
  public void setIndicatorAnimDuration(long duration) {
    this.indicatorAnimDuration = duration;
  }

  /**
   * @param indicatorAnimEnable enable indicatorAnim
   */
  public void setIndicatorAnimEnable(boolean indicatorAnimEnable) {
    this.indicatorAnimEnable = indicatorAnimEnable;
  }

  /**
   * @param indicatorBounceEnable enable bounce of the indicator animation
   */
  public void setIndicatorBounceEnable(boolean indicatorBounceEnable) {
    this.indicatorBounceEnable = indicatorBounceEnable;
  }

  /**
   * set indicator color
   */
  public void setIndicatorColor(int indicatorColor) {
    this.indicatorColor = indicatorColor;
    invalidate();
  }

  /**
   * set indicator corner_radii
   */
  public void setIndicatorCornerRadius(float indicatorCornerRadius) {
    // The indicator setters take dp and store pixels, so the getters return pixels.
    this.indicatorCornerRadius = dpToPx(indicatorCornerRadius);
    invalidate();
  }

  /**
   * set indicator height
   */
  public void setIndicatorHeight(float indicatorHeight) {
    this.indicatorHeight = dpToPx(indicatorHeight);
    invalidate();
  }

  /**
   * set indicator width
   */
  public void setIndicatorWidth(float indicatorWidth) {
    this.indicatorWidth = dpToPx(indicatorWidth);
    invalidate();
  }

  public void setOnTabSelectListener(OnTabSelectListener listener) {
    this.tabSelectListener = listener;
  }

  /**
   * The titles are copied, so later changes to the caller's list have no effect until this is
   * called again.
   */
  public void setTabData(List<String> tabTitles) {

    if (tabTitles == null || tabTitles.size() == 0) {
      throw new IllegalStateException("TabEntitys can not be NULL or EMPTY !");
    }

    this.tabTitles.clear();
    this.tabTitles.addAll(tabTitles);

    buildTabs();
  }

  public void setTextAllCaps(boolean textAllCaps) {
    this.textAllCaps = textAllCaps;
    updateTabTextStyles();
  }


  public void setTextBold(int textBold) {
    this.textBold = textBold;
    updateTabTextStyles();
  }


  public void setTextSelectColor(int textSelectColor) {
    this.textSelectColor = textSelectColor;
    updateTabTextStyles();
  }

  public void setTextUnselectColor(int textUnselectColor) {
    this.textUnselectColor = textUnselectColor;
    updateTabTextStyles();
  }

  /**
   * Takes sp and stores rounded pixels.
   */
  public void setTextsize(float textsize) {
    this.textSize = spToPx(textsize);
    updateTabTextStyles();
  }

  /**
   * 获取Tab 消息提示
   */
  public DigitalMsgView getMsgTipView(int position) {
    if (position >= tabCount) {
      position = tabCount - 1;
    }

    View tabView = tabContainer.getChildAt(position);
    DigitalMsgView tipView = (DigitalMsgView) tabView.findViewById(R.id.rtv_msg_tip);
    return tipView;
  }


  private void initAttributes(Context context, AttributeSet attrs) {
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomTabLayout);

    indicatorColor = ta.getColor(R.styleable.CustomTabLayout_ctl_indicator_color, Color.parseColor("#4B6A87"));

    // The height is fixed at 4 dp and is not read from attributes.
    indicatorHeight = dpToPx(4);
    indicatorWidth = ta.getDimension(R.styleable.CustomTabLayout_ctl_indicator_width, -1);
    indicatorCornerRadius = ta.getDimension(R.styleable.CustomTabLayout_ctl_indicator_corner_radius, dpToPx(0));
    indicatorAnimEnable = ta.getBoolean(R.styleable.CustomTabLayout_ctl_indicator_anim_enable, true);
    indicatorBounceEnable = ta.getBoolean(R.styleable.CustomTabLayout_ctl_indicator_bounce_enable, true);
    indicatorAnimDuration = ta.getInt(R.styleable.CustomTabLayout_ctl_indicator_anim_duration, -1);

    // getDimension already returns pixels; the 13 sp default is converted to match.
    textSize = ta.getDimension(R.styleable.CustomTabLayout_ctl_textSize, spToPx(13));
    textSelectColor = ta.getColor(R.styleable.CustomTabLayout_ctl_textSelectColor, Color.parseColor("#ffffff"));
    textUnselectColor = ta.getColor(R.styleable.CustomTabLayout_ctl_textUnselectColor, Color.parseColor("#AAffffff"));
    textBold = ta.getInt(R.styleable.CustomTabLayout_ctl_textBold, Typeface.NORMAL);
    textAllCaps = ta.getBoolean(R.styleable.CustomTabLayout_ctl_textAllCaps, false);
    ta.recycle();
  }

  /**
   * Reads the laid-out edges of both tabs. When they are equal (same tab, or tabs not laid out yet
   * and both zero) it only redraws.
   */
  private void startIndicatorAnimation() {
    View currentTabView = tabContainer.getChildAt(currentTab);
    selectedBounds.left = currentTabView.getLeft();
    selectedBounds.right = currentTabView.getRight();

    View lastTabView = tabContainer.getChildAt(lastTab);
    previousBounds.left = lastTabView.getLeft();
    previousBounds.right = lastTabView.getRight();

    if (previousBounds.left == selectedBounds.left && previousBounds.right == selectedBounds.right) {
      invalidate();
    } else {
      boundsAnimator.setObjectValues(previousBounds, selectedBounds);
      if (indicatorBounceEnable) {
        boundsAnimator.setInterpolator(bounceInterpolator);
      } else {
        boundsAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
      }

      // Example: duration -1 with bounce enabled becomes 500 ms and stays 500 for later switches.
      if (indicatorAnimDuration < 0) {
        indicatorAnimDuration = indicatorBounceEnable ? 500 : 250;
      }
      boundsAnimator.setDuration(indicatorAnimDuration);
      boundsAnimator.start();
    }
  }

  /**
   * Rebuilds every tab view and clamps currentTab so it stays valid when the new list is shorter.
   */
  private void buildTabs() {

    tabContainer.removeAllViews();
    this.tabCount = tabTitles.size();
    if (currentTab >= tabCount) {
      currentTab = tabCount - 1;
    }
    View tabView;
    for (int i = 0; i < tabCount; i++) {
      tabView = View.inflate(context, R.layout.layout_tab_custom, null);
      // The tag carries the index that the click handler reads back.
      tabView.setTag(i);
      bindTab(i, tabView);
    }
    updateTabTextStyles();
    updateTabSelection(currentTab);

  }

  /**
   * Only colour and selection-bold change here; size and caps come from updateTabTextStyles.
   */
  private void updateTabSelection(int position) {
    for (int i = 0; i < tabCount; ++i) {
      View tabView = tabContainer.getChildAt(i);
      final boolean isSelect = i == position;
      TextView title = (TextView) tabView.findViewById(R.id.tv_tab_title);

      title.setTextColor(isSelect ? textSelectColor : textUnselectColor);

      if (textBold == Typeface.BOLD) {
        title.getPaint().setFakeBoldText(isSelect);
      }

    }
  }

  /**
   * A click on a different tab selects it and reports onTabReselect with the new and previous
   * index; a click on the tab already selected only reports onTabSelect.
   */
  private void bindTab(final int position, View tabView) {
    TextView tv_tab_title = (TextView) tabView.findViewById(R.id.tv_tab_title);
    tv_tab_title.setText(tabTitles.get(position));
    tabView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        int position = (int) v.getTag();
        if (currentTab != position) {
          setCurrentTab(position);
          if (tabSelectListener != null) {
            tabSelectListener.onTabReselect(position, lastTab);
          }
        } else {
          if (tabSelectListener != null) {
            tabSelectListener.onTabSelect(position);
          }
        }
      }
    });
    /** 每一个Tab的布局参数 */
    LinearLayout.LayoutParams lp_tab = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

    tabContainer.addView(tabView, position, lp_tab);
  }

  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (DeviceUtils.isLandscape(getContext())) {
      TextView title = (TextView) tabContainer.getChildAt(currentTab).findViewById(R.id.tv_tab_title);
      textPaint.setTextSize(textSize);
      indicatorWidth = textPaint.measureText(title.getText().toString()) + dpToPx(3) * 2;
      int singleTabWidth = (DensityUtils.getScreenSize(getContext()).x - getLeft()) / tabContainer.getChildCount();
      indicatorBounds.left = (int) (currentTab * singleTabWidth + (singleTabWidth - indicatorWidth) / 2);
      indicatorBounds.right = (int) (indicatorBounds.left + indicatorWidth);
    }
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    if (state instanceof Bundle) {
      Bundle bundle = (Bundle) state;

      currentTab = bundle.getInt("mCurrentTab");
      state = bundle.getParcelable("instanceState");
      if (currentTab != 0 && tabContainer.getChildCount() > 0) {
        updateTabSelection(currentTab);
      }
    }
    super.onRestoreInstanceState(state);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (isInEditMode() || tabCount <= 0) {
      return;
    }
    int height = getHeight();
    int width = getWidth();
    int paddingLeft = getPaddingLeft();

    //draw indicator line
    if (indicatorAnimEnable) {
      if (needsIndicatorInit) {
        needsIndicatorInit = false;
        updateIndicatorPosition();
      }
    } else {
      updateIndicatorPosition();
    }

    int corner = indicatorCornerRadius < 0 ? -1 : (indicatorCornerRadius == 0 ? 0 : 1);

    indicatorHeight = height / 5;

    indicatorDrawable.setColor(indicatorColor);
    // The pill starts at the vertical centre. Example: a 50 px tall view gives top 25, height 10
    // and bottom 35.
    indicatorDrawable.setBounds(paddingLeft + indicatorBounds.left,
        height / 2,
        paddingLeft + indicatorBounds.right,
        (int) (height / 2 + indicatorHeight));
    indicatorDrawable.setCornerRadius(indicatorCornerRadius);
    indicatorDrawable.draw(canvas);

  }

  @Override
  protected Parcelable onSaveInstanceState() {
    Bundle bundle = new Bundle();
    bundle.putParcelable("instanceState", super.onSaveInstanceState());
    bundle.putInt("mCurrentTab", currentTab);
    return bundle;
  }

  /**
   * hide message tip
   *
   * @param position TabPosition
   */
  public void hideMsgTip(int position) {
    if (position >= tabCount) {
      position = tabCount - 1;
    }

    View tabView = tabContainer.getChildAt(position);
    DigitalMsgView tipView = (DigitalMsgView) tabView.findViewById(R.id.rtv_msg_tip);
    if (tipView != null) {
      tipView.setVisibility(View.GONE);
    }
  }

  /**
   * Width is the title text plus 3 dp per side, centred in the tab. Example: tab at left 200 with
   * width 200 and an 80 px indicator gives left 260 and right 340.
   */
  private void updateIndicatorPosition() {
    View currentTabView = tabContainer.getChildAt(currentTab);
    TextView title = (TextView) currentTabView.findViewById(R.id.tv_tab_title);
    textPaint.setTextSize(textSize);
    indicatorWidth = textPaint.measureText(title.getText().toString()) + dpToPx(3) * 2;
    indicatorBounds.left = (int) (currentTabView.getLeft() + (currentTabView.getWidth() - indicatorWidth) / 2);
    indicatorBounds.right = (int) (indicatorBounds.left + indicatorWidth);
  }

  /**
   * Adding 0.5 before truncating rounds positive values to the nearest pixel.
   */
  private int spToPx(float spValue) {
    final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
    return (int) (spValue * fontScale + 0.5f);
  }

  /**
   * show message tip
   *
   * @param position TabPosition
   * @param count    number
   */
  public void showMsgTipCount(int position, int count) {
    if (position >= tabCount) {
      position = tabCount - 1;
    }
    View tabView = tabContainer.getChildAt(position);
    DigitalMsgView tipView = (DigitalMsgView) tabView.findViewById(R.id.rtv_msg_tip);
    if (tipView != null) {
      DigitalMsgStyler.applyRelativeBadge(tipView, count);
      if (msgTipShown.get(position) != null && msgTipShown.get(position)) {
        return;
      }
      setMsgTipMargin(position, 2, 2);
      msgTipShown.put(position, true);
    }
  }

  public void setMsgTipMargin(int position, float leftMarginDp, float topMarginDp) {
    if (position >= tabCount) {
      position = tabCount - 1;
    }
    View tabView = tabContainer.getChildAt(position);
    DigitalMsgView tipView = (DigitalMsgView) tabView.findViewById(R.id.rtv_msg_tip);
    if (tipView != null) {
      TextView title = (TextView) tabView.findViewById(R.id.tv_tab_title);
      textPaint.setTextSize(textSize);
      float textWidth = textPaint.measureText(title.getText().toString());
      float textheight = textPaint.descent()-textPaint.ascent();

      MarginLayoutParams msgMargin = (MarginLayoutParams) tipView.getLayoutParams();
      msgMargin.leftMargin = dpToPx(leftMarginDp);
      msgMargin.topMargin = layoutHeight >0? (int)(layoutHeight - textheight)/2 - dpToPx(topMarginDp):dpToPx(topMarginDp);
      tipView.setLayoutParams(msgMargin);
    }
  }


  private int dpToPx(float dp) {
    return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
  }

  /**
   * Linear interpolation of both edges into a new Bounds per call. Example: from 0..200 to
   * 200..400 at fraction 0.5 gives 100..300. Overshoot fractions above 1 carry the edges past the
   * target.
   */
  class BoundsEvaluator implements TypeEvaluator<Bounds> {

    @Override
    public Bounds evaluate(float fraction, Bounds startValue, Bounds endValue) {
      float left = startValue.left + (endValue.left - startValue.left) * fraction;
      float right = startValue.right + (endValue.right - startValue.right) * fraction;
      Bounds bounds = new Bounds();
      bounds.left = left;
      bounds.right = right;
      return bounds;
    }
  }

  class Bounds {
    public float left;
    public float right;

  }

  public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position, int lastPosition);
  }

  /**
   * Field initialisers run before the constructor body, so these exist when the constructor builds
   * boundsAnimator.
   */
  private Bounds selectedBounds = new Bounds();
  private Bounds previousBounds = new Bounds();
  private ValueAnimator boundsAnimator;

}
