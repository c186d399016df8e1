package com.gyf.immersionbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in for ImmersionBar (com.gyf.immersionbar), not served for the support library.
 * init() applies the chain to the window's status bar (a
 * DialogFragment's own dialog window, else the activity's) on API 21+ (dark icons on 23+);
 * content goes under the bar only after transparentStatusBar().
 */
public class ImmersionBar {
    private final Window mWindow;
    private Integer mStatusBarColor;
    private Integer mNavigationBarColor;
    private boolean mDarkFont;
    private boolean mTransparent;
    private boolean mKeyboardEnable;

    private ImmersionBar(Window window) {
        mWindow = window;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity.getWindow());
    }

    public static ImmersionBar with(Fragment fragment) {
        if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
            return new ImmersionBar(((DialogFragment) fragment).getDialog().getWindow());
        }
        return new ImmersionBar(fragment.requireActivity().getWindow());
    }

    public ImmersionBar statusBarDarkFont(boolean dark) {
        mDarkFont = dark;
        return this;
    }

    public ImmersionBar transparentStatusBar() {
        mTransparent = true;
        mStatusBarColor = Color.TRANSPARENT;
        return this;
    }

    public ImmersionBar statusBarColor(int colorRes) {
        mStatusBarColor = ContextCompat.getColor(mWindow.getContext(), colorRes);
        return this;
    }

    /** Status and navigation bar. */
    public ImmersionBar barColor(int colorRes) {
        mNavigationBarColor = mStatusBarColor = ContextCompat.getColor(mWindow.getContext(), colorRes);
        return this;
    }

    public ImmersionBar barColor(String color) {
        mNavigationBarColor = mStatusBarColor = Color.parseColor(color);
        return this;
    }

    /** Resizes the window for the soft keyboard, so it doesn't cover the input. */
    public ImmersionBar keyboardEnable(boolean enable) {
        mKeyboardEnable = enable;
        return this;
    }

    public void init() {
        if (mKeyboardEnable) mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Below API 21 this stub applies only the keyboard mode and leaves the bar alone, whereas
        // ImmersionBar itself also handles API 19 with a translucent status bar.
        if (Build.VERSION.SDK_INT < 21) return;
        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (mStatusBarColor != null) mWindow.setStatusBarColor(mStatusBarColor);
        if (mNavigationBarColor != null) mWindow.setNavigationBarColor(mNavigationBarColor);
        View decor = mWindow.getDecorView();
        int flags = decor.getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (mTransparent) flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // Dark icons come only from the API 23 flag here, while ImmersionBar also sets them below
        // API 23 on MIUI and Flyme.
        if (mDarkFont && Build.VERSION.SDK_INT >= 23) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
