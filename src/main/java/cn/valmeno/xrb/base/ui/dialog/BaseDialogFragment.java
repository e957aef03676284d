/*
 * Base for dialog fragments whose window size, position, dim level, animation and cancel behaviour
 * come from fields. onCreate applies the no-title style and restores those fields from the saved
 * bundle, onCreateView inflates the subclass layout and passes a ViewHolder to convertView, and
 * onStart writes the fields into the window's layout parameters. onSaveInstanceState stores the
 * same fields under the same keys, so the dialog looks the same after recreation.
 */
package cn.valmeno.xrb.base.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;

import cn.valmeno.xrb.base.ui.R;

/**
 *
 * base dialogFragment
 */
public abstract class BaseDialogFragment extends DialogFragment {

  @LayoutRes protected int layoutId;
  /**
   * Side margin in dp, used only when width is 0.
   */
  private int margin;
  private boolean outCancel;
  //动画
  @StyleRes private int animStyle;
  /**
   * Zero leaves the window's own gravity in place.
   */
  private int gravity;
  //宽高
  private int width;
  /**
   * Height in dp; 0 or less means wrap content.
   */
  private int height;
  //dimAmount
  private float dimAmount;
  @StyleRes protected int theme;

  //tag
  private String tag;

  /**
   * Defaults give a centered, half-dimmed dialog that a touch outside can cancel.
   */
  public BaseDialogFragment() {
    dimAmount = 0.5f;
    gravity = Gravity.CENTER;
    outCancel = true;
    theme = R.style.KBDialogFragmentStyle;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    if (null != savedInstanceState) {
      margin = savedInstanceState.getInt("margin");
      width = savedInstanceState.getInt("width");
      height = savedInstanceState.getInt("height");
      dimAmount = savedInstanceState.getFloat("dim_amount");
      gravity = savedInstanceState.getInt("gravity");
      outCancel = savedInstanceState.getBoolean("out_cancel");
      theme = savedInstanceState.getInt("theme");
      animStyle = savedInstanceState.getInt("anim_style");
      layoutId = savedInstanceState.getInt("layout_id");
      tag = savedInstanceState.getString("tag");
    }
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    layoutId = getLayoutId();
    View view = inflater.inflate(layoutId, container, false);
    convertView(ViewHolder.create(view), this);
    return view;
  }

  /**
   * These keys must match the ones read in onCreate, or the restored fields fall back to 0 or
   * false.
   */
  @Override public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("margin", margin);
    outState.putInt("width", width);
    outState.putInt("height", height);
    outState.putFloat("dim_amount", dimAmount);
    outState.putInt("gravity", gravity);
    outState.putBoolean("out_cancel", outCancel);
    outState.putInt("theme", theme);
    outState.putInt("anim_style", animStyle);
    outState.putInt("layout_id", layoutId);
    outState.putString("tag", tag);
  }

  @Override @StyleRes public int getTheme() {
    return theme;
  }

  @Override public void onStart() {
    super.onStart();
    // The dialog window is only laid out once the dialog is shown, so the layout parameters are
    // applied here and not in onCreate.
    updateWindow();
  }

  /**
   * 更新窗口
   */
  private void updateWindow() {
    Window window = getDialog().getWindow();
    if (window != null) {
      WindowManager.LayoutParams params = window.getAttributes();
      params.dimAmount = dimAmount;
      if (gravity != 0) {
        params.gravity = gravity;
      }
      if (width == 0) {
        // For example, a 1080 px wide screen at density 3 with a 16 dp margin gives 1080 - 2 * 48
        // = 984 px.
        params.width = getScreenWidth(getContext()) - 2 * dpToPx(getContext(), margin);
      } else if (width <= -1) {
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
      } else {
        params.width = dpToPx(getContext(), width);
      }
      if (height <= 0) {
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
      } else {
        params.height = dpToPx(getContext(), height);
      }
      // This must run before setWindowAnimations, because it only fills in animStyle when none has
      // been set.
      setAnimationByGravity(this.gravity);
      window.setWindowAnimations(animStyle);
      window.setAttributes(params);
    }
    setCancelable(outCancel);
  }

  private static int dpToPx(Context context, float dp) {
    final float densityDpi = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before truncating rounds to the nearest pixel: 7 dp at density 1.5 gives 10.5 +
    // 0.5 = 11 px.
    return (int) (dp * densityDpi + 0.5f);
  }

  private static int getScreenWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  /**
   * 不同重力的进出场动画，左侧，右侧，底部，顶部
   */
  private void setAnimationByGravity(int gravity) {
    // Only exact gravity values match, so a combined value such as BOTTOM | CENTER_HORIZONTAL
    // falls to default and gets no animation.
    switch (gravity) {
      case Gravity.BOTTOM:
        if (animStyle == 0) {
          animStyle = R.style.BottomAnimation;
        }
        break;
      case Gravity.LEFT:
      case Gravity.TOP | Gravity.LEFT:
      case Gravity.BOTTOM | Gravity.LEFT:
        if (animStyle == 0) {
          animStyle = R.style.LeftAnimation;
        }
        break;
      case Gravity.RIGHT:
      case Gravity.TOP | Gravity.RIGHT:
      case Gravity.BOTTOM | Gravity.RIGHT:
        if (animStyle == 0) {
          animStyle = R.style.RightAnimation;
        }
        break;
      case Gravity.TOP:
        if (animStyle == 0) {
          animStyle = R.style.TopAnimation;
        }
        break;
      default:
        break;
    }
  }

  /**
   * Called once per inflated view, with a fresh ViewHolder around the root, to bind content and
   * listeners.
   */
  protected abstract void convertView(ViewHolder holder, BaseDialogFragment dialog);

  @LayoutRes public abstract int getLayoutId();
}
