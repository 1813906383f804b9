package com.pelrovia.tukhaidang.sdk.core.theory.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.KeyboardUtils;
import com.pelrovia.tukhaidang.sdk.core.theory.ui.activity.TheoryActivity;

/**
 * Base page of the SDK: inflates {@link #getLayoutId()}, hands the view to onInitView, runs the
 * lazy init the first time the page is seen, and reports when it shows and hides.
 * Pages go on and off the screen's stack through start/startWithPop/pop.
 */
public abstract class TheoryFragment extends Fragment {

    protected FragmentActivity _mActivity;

    /**
     * False: back passes this page (and the pages inside it) by, to the screen.
     */
    protected boolean mSuperBackPressedSupport = true;

    private boolean mInitView;
    private boolean mLoaded;
    private boolean mSupportVisible;
    private Bundle mSavedInstanceState;

    @LayoutRes
    public abstract int getLayoutId();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        _mActivity = requireActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSavedInstanceState = savedInstanceState;
        onInitView(view, savedInstanceState);
        mInitView = true;
    }

    public void onInitView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        onInitView(savedInstanceState);
    }

    public void onInitView(@Nullable Bundle savedInstanceState) {
    }

    /**
     * Runs once, the first time the page is seen, after onLazyInitView.
     */
    public void lazyInit() {
    }

    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    public boolean isSupportVisible() {
        return mSupportVisible;
    }

    /**
     * The page's own answer to back: true when it used the press.
     */
    public boolean onBackPressedSupport() {
        return false;
    }

    /**
     * Asks the shown pages inside this one, then this page.
     */
    public boolean dispatchBackPressedSupport() {
        if (!mSuperBackPressedSupport) return false;
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof TheoryFragment && child.isResumed() && !child.isHidden()
                    && ((TheoryFragment) child).dispatchBackPressedSupport()) {
                return true;
            }
        }
        return onBackPressedSupport();
    }

    @Override
    public void onResume() {
        super.onResume();
        Fragment parent = getParentFragment();
        boolean parentShown = parent == null || (parent instanceof TheoryFragment
                ? ((TheoryFragment) parent).isSupportVisible() : !parent.isHidden());
        if (!isHidden() && parentShown) dispatchSupportVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchSupportVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) dispatchSupportVisible(!hidden);
    }

    private void dispatchSupportVisible(boolean visible) {
        if (mSupportVisible == visible) return;
        mSupportVisible = visible;
        if (visible) {
            if (!mLoaded && mInitView) {
                mLoaded = true;
                onLazyInitView(mSavedInstanceState);
                lazyInit();
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        if (!isAdded()) return;
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof TheoryFragment && child.isResumed() && !child.isHidden()) {
                ((TheoryFragment) child).dispatchSupportVisible(visible);
            }
        }
    }

    public void start(Fragment fragment) {
        ((TheoryActivity) requireActivity()).start(fragment);
    }

    public void startWithPop(Fragment fragment) {
        ((TheoryActivity) requireActivity()).startWithPop(fragment);
    }

    public void pop() {
        ((TheoryActivity) requireActivity()).pop();
    }

    /**
     * Shows a page inside this one, in the given container of this page's view; a page that has
     * left its screen (a reply that comes after it closed) shows nothing.
     */
    public void loadRootFragment(@IdRes int containerId, Fragment fragment) {
        if (!isAdded()) {
            return;
        }
        getChildFragmentManager().beginTransaction()
                .add(containerId, fragment)
                .commitNowAllowingStateLoss();
    }

    public void hideSoftInput() {
        if (getActivity() != null) KeyboardUtils.hideSoftInput(requireActivity());
    }

    public boolean isMSuperBackPressedSupport() {
        return mSuperBackPressedSupport;
    }

    public void setMSuperBackPressedSupport(boolean superBackPressedSupport) {
        mSuperBackPressedSupport = superBackPressedSupport;
    }

    public boolean isInitView() {
        return mInitView;
    }

    public void setInitView(boolean initView) {
        mInitView = initView;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void setLoaded(boolean loaded) {
        mLoaded = loaded;
    }
}
