/*
 * Draws a LinearLayout's background as a GradientDrawable set up from the ShapeViewGroup XML
 * attributes: shape, fill color, border, dashes and corner radii. The constructor reads every
 * attribute into fields and then builds the background once. When the selector flag is set, the
 * background is a StateListDrawable of three GradientDrawables whose fills come from the pressed,
 * disabled and normal colors instead of the solid color. Each createDrawable call puts a new
 * GradientDrawable in the shared shapeDrawable field, and the apply helpers write into that field.
 * A field changed later shows only after refresh rebuilds the background.
 */
package cn.valmeno.xrb.base.ui.widget.shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.valmeno.xrb.base.ui.R;

public class ShapeLinearLayout extends LinearLayout {

    /**
     * Kept so loadAttributes can call obtainStyledAttributes without a parameter.
     */
    private Context context;
    /**
     * 形状对象
     */
    private GradientDrawable shapeDrawable;

    // 默认的颜色（半透明黑色）
    private int defaultColor = Color.parseColor("#20000000");
    // 默认的状态色（半透明黑色）
    private int defaultStateColor = Color.parseColor("#20000000");

    // 形状color
    private int solidColor;

    // 状态color
    private int pressedColor;
    private int disabledColor;
    private int normalColor;

    // 圆角
    private float cornersRadius;
    private float cornersTopLeftRadius;
    private float cornersTopRightRadius;
    private float cornersBottomLeftRadius;
    private float cornersBottomRightRadius;

    // 边框
    private int strokeWidth;
    private int strokeColor;
    private float strokeDashWidth;
    private float strokeDashGap;

    // 是否使用状态
    private boolean useSelector;

    // 形状
    private int shapeType;

    public ShapeLinearLayout(Context context) {
        this(context, null);
    }

    public ShapeLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must be assigned before loadAttributes, which reads this field, and the attributes must
        // be loaded before applyBackground builds the drawable from them.
        this.context = context;
        //读取配置
        loadAttributes(attrs);

        //设置
        applyBackground();
    }

    /**
     * 读取自定义属性
     */
    private void loadAttributes(AttributeSet attrs) {
        //读取配置
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShapeViewGroup);

        // Values 0 to 3 are mapped in applyShape; any other value leaves GradientDrawable's
        // default rectangle but also skips corner radii, because applyCornerRadii only runs when
        // shapeType equals GradientDrawable.RECTANGLE, which is 0.
        shapeType = a.getInt(R.styleable.ShapeViewGroup_svg_shapeType, 0);
        solidColor = a.getColor(R.styleable.ShapeViewGroup_svg_SolidColor, defaultColor);
        pressedColor = a.getColor(R.styleable.ShapeViewGroup_svg_SelectorPressedColor, defaultStateColor);
        disabledColor = a.getColor(R.styleable.ShapeViewGroup_svg_SelectorDisableColor, defaultStateColor);
        normalColor = a.getColor(R.styleable.ShapeViewGroup_svg_SelectorNormalColor, defaultStateColor);
        // Pixel sizes come back as int and are stored in float fields; 0 is the "not set" value
        // the corner and stroke logic tests for.
        cornersRadius = a.getDimensionPixelSize(R.styleable.ShapeViewGroup_svg_CornersRadius, 0);
        cornersTopLeftRadius = a.getDimensionPixelSize(R.styleable.ShapeViewGroup_svg_CornersTopLeftRadius, 0);
        cornersTopRightRadius = a.getDimensionPixelSize(R.styleable.ShapeViewGroup_svg_CornersTopRightRadius, 0);
        cornersBottomLeftRadius = a.getDimensionPixelSize(R.styleable.ShapeViewGroup_svg_CornersBottomLeftRadius, 0);
        cornersBottomRightRadius = a.getDimensionPixelSize(R.styleable.ShapeViewGroup_svg_CornersBottomRightRadius, 0);
        strokeWidth = a.getDimensionPixelSize(R.styleable.ShapeViewGroup_svg_StrokeWidth, 0);
        // A dash width of 0 makes setStroke draw a solid border, so the dash gap only matters once
        // a dash width is given.
        strokeDashWidth = a.getDimensionPixelSize(R.styleable.ShapeViewGroup_svg_StrokeDashWidth, 0);
        strokeDashGap = a.getDimensionPixelSize(R.styleable.ShapeViewGroup_svg_StrokeDashGap, 0);
        strokeColor = a.getColor(R.styleable.ShapeViewGroup_svg_StrokeColor, defaultColor);

        useSelector = a.getBoolean(R.styleable.ShapeViewGroup_svg_UseSelector, false);

        // All values must be read before recycle, since the TypedArray is returned to the
        // framework here.
        a.recycle();
    }

    /**
     * 设置背景
     */
    private void applyBackground() {
        Drawable drawable;

        // setBackground exists only from API 16, so older versions use setBackgroundDrawable; both
        // branches build the same drawable.
        if (Build.VERSION.SDK_INT < 16) {
            drawable = useSelector ? getSelector() : createDrawable(0);
            setBackgroundDrawable(drawable);
        } else {
            drawable = useSelector ? getSelector() : createDrawable(0);
            setBackground(drawable);
        }
    }

    /**
     * 设置边框
     */
    private void applyStroke() {
        // With strokeWidth 0 no border is visible whatever strokeColor holds.
        shapeDrawable.setStroke(strokeWidth, strokeColor, strokeDashWidth, strokeDashGap);
    }

    /**
     * 设置固定的颜色
     */
    private void applySolidColor() {
        shapeDrawable.setColor(solidColor);
    }

    /**
     * 设置圆角（仅矩形）
     */
    private void applyCornerRadii() {
        if (shapeType == GradientDrawable.RECTANGLE) {
            //先设置统一的
            if (cornersRadius != 0) {
                shapeDrawable.setCornerRadius(cornersRadius);
            } else {
                //上左 上右 下右 下左
                float[] radius = {
                        cornersTopLeftRadius, cornersTopLeftRadius,
                        cornersTopRightRadius, cornersTopRightRadius,
                        cornersBottomRightRadius, cornersBottomRightRadius,
                        cornersBottomLeftRadius, cornersBottomLeftRadius,
                };
                shapeDrawable.setCornerRadii(radius);
            }
        }
    }

    /**
     * 设置形状
     */
    private void applyShape() {
        switch (shapeType) {
            case 0: { //矩形
                shapeDrawable.setShape(GradientDrawable.RECTANGLE);
                return;
            }
            case 1: { //椭圆
                shapeDrawable.setShape(GradientDrawable.OVAL);
                return;
            }
            case 2: { //线
                shapeDrawable.setShape(GradientDrawable.LINE);
                return;
            }
            case 3: { //圆环
                shapeDrawable.setShape(GradientDrawable.RING);
                return;
            }
        }
    }

    /**
     * State 0 keeps solidColor as the fill; each of the three state constants replaces it, with
     * the negated enabled constant standing for the disabled state.
     */
    private void setSelectorColor(int status) {
        switch (status) {
            case 0:{
                return;
            }
            case android.R.attr.state_enabled: {
                shapeDrawable.setColor(normalColor);
                break;
            }
            case -android.R.attr.state_enabled: {
                shapeDrawable.setColor(disabledColor);
                break;
            }
            case android.R.attr.state_pressed: {
                shapeDrawable.setColor(pressedColor);
                break;
            }
        }
    }

    /**
     * 获取状态色
     */
    public StateListDrawable getSelector() {
        // Every createDrawable call below replaces shapeDrawable, so afterwards the field refers
        // to the last, normal-state drawable.
        StateListDrawable bg = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match, so the order matters: a
        // pressed but disabled view fails this entry, which needs enabled, and gets the disabled
        // drawable; the empty set last matches any state.
        bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                createDrawable(android.R.attr.state_pressed));
        bg.addState(new int[]{-android.R.attr.state_enabled},
                createDrawable(-android.R.attr.state_enabled));
        bg.addState(new int[]{},
                createDrawable(android.R.attr.state_enabled));
        return bg;
    }

    /**
     * 全部生效
     * 每次更新都 new 一个新的，方便使用 Selector
     *
     * @param state 状态
     * @return GradientDrawable
     */
    public GradientDrawable createDrawable(int state) {
        //创建形状对象
        shapeDrawable = new GradientDrawable();

        //设置之前各自设置过的内容
        applyShape();
        // Runs after applyShape so corner radii see the final shape, and before setSelectorColor
        // so a state color overrides the solid fill.
        applySolidColor();
        applyStroke();
        applyCornerRadii();
        setSelectorColor(state);
        //使用这个对象
        return shapeDrawable;
    }

    /**
     * 设置固定色
     * 记得调用 refresh 生效
     */
    public ShapeLinearLayout setSolidColor(int solidColor) {
        // Only stores the value; the current background keeps its old color until refresh is
        // called.
        this.solidColor = solidColor;
        return this;
    }

    /**
     * 重新设置背景
     */
    public void refresh() {
        // Builds a new drawable from the current field values and replaces the background, so
        // earlier drawables are not reused.
        applyBackground();
    }
}
