package cn.valmeno.xrb.base.ui.activity;

import android.os.Bundle;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qmuiteam.qmui.arch.QMUIActivity;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import me.yokeyword.fragmentation.anim.FragmentAnimator;
import me.yokeyword.fragmentation.b;
import me.yokeyword.fragmentation.c;
import me.yokeyword.fragmentation.d_2;
import me.yokeyword.fragmentation.f_2;

/**
 * Description: base activity
 */
class FragmentationBaseActivity extends QMUIActivity implements b {

    /**
     * The delegate is bound to this activity when the field is initialised, before onCreate runs.
     */
    final d_2 delegate = new d_2(this);
    long resumeTimestamp = 0;
    long resumedDuration = 0;

    @Override
    public void a() {
        delegate.e();
    }

    @Override
    public FragmentAnimator b() {
        return delegate.f();
    }

    @Override
    public d_2 c() {
        return delegate;
    }

    @Override
    public FragmentAnimator d() {
        return delegate.b();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // super.dispatchTouchEvent runs only when delegate.a returns false.
        return delegate.a(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    protected int k() {
        return QMUIDisplayHelper.dp2px(getApplicationContext(), 0);
    }

    @Override
    protected boolean i() {
        return false;
    }

    @Override
    protected void n() {
        delegate.d();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state reaches the delegate only after super.onCreate. onPostCreate likewise passes
        // it after super.
        delegate.a(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The delegate is released before super.onDestroy.
        delegate.g();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // This accumulates wall-clock foreground time across resume and pause pairs. For example,
        // resumed at 1000 and paused at 4000 adds 3000 ms.
        resumedDuration += System.currentTimeMillis() - resumeTimestamp;
        super.onPause();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        delegate.b(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // The timestamp is taken before super.onResume, so time spent in that call is counted.
        resumeTimestamp = System.currentTimeMillis();
        super.onResume();
    }

    /**
     * 绑定容器id 与fragment
     *
     * @param containerId 容器id
     * @param fragment    目标fragment
     */
    public void loadRootFragment(int containerId, @NonNull c fragment) {
        delegate.a(containerId, fragment);
    }

    /**
     * 查找目标fragment
     *
     * @param fragmentClass 目标fragment 类对象
     * @param <T>           类型
     * @return 结果
     */
    public <T extends c> T findFragment(Class<T> fragmentClass) {
        return f_2.a(getSupportFragmentManager(), fragmentClass);
    }
}
