/*
 * Bridges a QMUI activity to the Fragmentation library by forwarding back presses, animator
 * queries, touch dispatch and lifecycle callbacks to one SupportActivityDelegate built with the
 * activity. The delegate has to see onCreate, onPostCreate and onDestroy in step with the
 * activity, and the overrides below keep that order. QMUI's swipe-back dragging is turned off, and
 * helpers load a root fragment into a container or find a fragment by class. Separately, it adds
 * up the time the activity spends resumed.
 */
package cn.valmeno.xrb.base.ui.activity;

import android.os.Bundle;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qmuiteam.qmui.arch.QMUIActivity;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import me.yokeyword.fragmentation.anim.FragmentAnimator;
import me.yokeyword.fragmentation.ISupportActivity;
import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportActivityDelegate;
import me.yokeyword.fragmentation.SupportHelper;

/**
 * Description: base activity
 */
class FragmentationBaseActivity extends QMUIActivity implements ISupportActivity {

    /**
     * Created together with the activity; every ISupportActivity method and lifecycle hook here
     * goes to this single instance, which subclasses reach through getSupportDelegate.
     */
    final SupportActivityDelegate delegate = new SupportActivityDelegate(this);
    /**
     * Wall-clock time of the latest onResume. onPause adds the time since then to resumedDuration,
     * so two visits of 3 s and 2 s leave resumedDuration at 5000 ms.
     */
    long resumeTimestamp = 0;
    long resumedDuration = 0;

    @Override
    public void onBackPressedSupport() {
        delegate.onBackPressedSupport();
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return delegate.onCreateFragmentAnimator();
    }

    @Override
    public SupportActivityDelegate getSupportDelegate() {
        return delegate;
    }

    @Override
    public FragmentAnimator getFragmentAnimator() {
        return delegate.getFragmentAnimator();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // super.dispatchTouchEvent runs only when delegate.dispatchTouchEvent returns false.
        return delegate.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    protected int backViewInitOffset() {
        // The back-view offset is 0 dp, and canDragBack below returns false, so swipe-back
        // dragging never starts.
        return QMUIDisplayHelper.dp2px(getApplicationContext(), 0);
    }

    @Override
    protected boolean canDragBack() {
        return false;
    }

    @Override
    protected void doOnBackPressed() {
        // Back presses that reach QMUI's doOnBackPressed are routed to the delegate's
        // onBackPressed instead of QMUI's default handling.
        delegate.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate is set up after super.onCreate, once the activity exists; onDestroy
        // reverses the order and tears the delegate down before the activity.
        delegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        delegate.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        resumedDuration += System.currentTimeMillis() - resumeTimestamp;
        super.onPause();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        delegate.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        resumeTimestamp = System.currentTimeMillis();
        super.onResume();
    }

    /**
     * 绑定容器id 与fragment
     *
     * @param containerId 容器id
     * @param fragment    目标fragment
     */
    public void loadRootFragment(int containerId, @NonNull ISupportFragment fragment) {
        // Places the fragment as the root of the given container through the delegate.
        delegate.loadRootFragment(containerId, fragment);
    }

    /**
     * 查找目标fragment
     *
     * @param fragmentClass 目标fragment 类对象
     * @param <T>           类型
     * @return 结果
     */
    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        // Searches the activity's support fragment manager for a fragment of the given class; the
        // return type follows the class argument.
        return SupportHelper.findFragment(getSupportFragmentManager(), fragmentClass);
    }
}
