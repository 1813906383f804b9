package com.pelrovia.tukhaidang.sdk.core.theory.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelrovia.tukhaidang.sdk.core.theory.ui.fragment.TheoryFragment;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * Base screen of the SDK. It may hold a stack of fragments in one container: start() puts a page
 * on top, pop() takes it off, and back goes to the top page before the screen itself.
 */
public class TheoryActivity extends AppCompatActivity implements CustomAdapt {

    private static final String KEY_CONTAINER = "theory_container_id";

    /**
     * The container of the fragment stack, 0 until loadRootFragment.
     */
    private int mContainerId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mContainerId = savedInstanceState.getInt(KEY_CONTAINER);
        }
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Fragment top = getTopFragment();
                if (top instanceof TheoryFragment && ((TheoryFragment) top).dispatchBackPressedSupport()) {
                    return;
                }
                onBackPressedSupport();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTAINER, mContainerId);
    }

    /**
     * Back that no page took: the top page goes off the stack, the last one closes the screen.
     */
    public void onBackPressedSupport() {
        if (getStack().size() > 1) {
            pop();
        } else {
            finish();
        }
    }

    /**
     * Whether screen sizes scale on the width; landscape screens do.
     */
    @Override
    public boolean isBaseOnWidth() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The configured design size.
     */
    @Override
    public float getSizeInDp() {
        return 0;
    }

    /**
     * Shows the first page of the stack in the given container (kept when the screen is restored).
     */
    public void loadRootFragment(@IdRes int containerId, Fragment fragment) {
        mContainerId = containerId;
        if (!getStack().isEmpty()) return;
        getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment)
                .commitNowAllowingStateLoss();
    }

    /**
     * Puts a page on top of the stack, hiding the one below.
     */
    public void start(Fragment fragment) {
        Fragment top = getTopFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (top != null) transaction.hide(top);
        transaction.add(mContainerId, fragment).commitNowAllowingStateLoss();
    }

    /**
     * Puts a page on top in place of the current top page.
     */
    public void startWithPop(Fragment fragment) {
        Fragment top = getTopFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (top != null) transaction.remove(top);
        transaction.add(mContainerId, fragment).commitNowAllowingStateLoss();
    }

    /**
     * Takes the top page off the stack and shows the one below; the root page stays.
     */
    public void pop() {
        List<Fragment> stack = getStack();
        if (stack.size() < 2) return;
        getSupportFragmentManager().beginTransaction()
                .remove(stack.get(stack.size() - 1))
                .show(stack.get(stack.size() - 2))
                .commitNowAllowingStateLoss();
    }

    /**
     * The pages of the stack, bottom first.
     */
    private List<Fragment> getStack() {
        List<Fragment> stack = new ArrayList<>();
        if (mContainerId == 0) return stack;
        FragmentManager manager = getSupportFragmentManager();
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.getId() == mContainerId && !fragment.isRemoving()) stack.add(fragment);
        }
        return stack;
    }

    @Nullable
    private Fragment getTopFragment() {
        List<Fragment> stack = getStack();
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }
}
