package cn.valmeno.xrb.base.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragmentDelegate;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Forwards the Fragmentation library's ISupportFragment calls and lifecycle callbacks to one
 * delegate.
 */
public abstract class KBSupportFragment extends Fragment implements ISupportFragment {
    protected AppCompatActivity activity;
    /**
     * Created with the fragment, so every callback, including onAttach, finds it set.
     */
    final SupportFragmentDelegate delegate = new SupportFragmentDelegate(this);

    @Override // me.yokeyword.fragmentation.ISupportFragment
    public boolean a() {
        return this.delegate.f();
    }

    @Override // me.yokeyword.fragmentation.ISupportFragment
    public FragmentAnimator b() {
        return this.delegate.g();
    }

    @Override // me.yokeyword.fragmentation.ISupportFragment
    public final boolean d() {
        return this.delegate.e();
    }

    @Override // me.yokeyword.fragmentation.ISupportFragment
    public void i() {
        this.delegate.l();
    }

    @Override // me.yokeyword.fragmentation.ISupportFragment
    public void l() {
        this.delegate.m();
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        this.delegate.a(bundle);
    }

    @Override // androidx.fragment.app.Fragment
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.delegate.onAttach(activity);
        // Read after delegate.onAttach so the delegate has the activity; the host must be an
        // AppCompatActivity or the cast throws.
        this.activity = (AppCompatActivity) this.delegate.a();
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        this.delegate.b(bundle);
    }

    @Override // androidx.fragment.app.Fragment
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return this.delegate.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        // For teardown the delegate is called before super, while other callbacks call it after
        // super.
        this.delegate.h();
        super.onDestroy();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        // The delegate is called before super, while the view still exists.
        this.delegate.i();
        super.onDestroyView();
    }

    @Override // androidx.fragment.app.Fragment
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.delegate.a(hidden);
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        super.onPause();
        this.delegate.j();
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        this.delegate.k();
    }

    @Override // androidx.fragment.app.Fragment
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.delegate.e(bundle);
    }

    @Override // androidx.fragment.app.Fragment
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.delegate.b(isVisibleToUser);
    }

    @Override // me.yokeyword.fragmentation.ISupportFragment
    public void a(Bundle bundle) {
        this.delegate.c(bundle);
    }

    @Override // me.yokeyword.fragmentation.ISupportFragment
    public void b(@Nullable Bundle bundle) {
        this.delegate.d(bundle);
    }

    @Override // me.yokeyword.fragmentation.ISupportFragment
    public SupportFragmentDelegate c() {
        return this.delegate;
    }

    @Override // me.yokeyword.fragmentation.ISupportFragment
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        this.delegate.onFragmentResult(requestCode, resultCode, data);
    }

    public void startFragment(ISupportFragment fragment) {
        this.delegate.a(fragment);
    }

    /**
     * Hands all fragments to loadMultipleRootFragment for containerId, with showPosition as an
     * index into fragments.
     */
    public void startFragmentForResult(int containerId, int showPosition, ISupportFragment... fragments) {
        this.delegate.loadMultipleRootFragment(containerId, showPosition, fragments);
    }
}
