/*
 * Base for dialog fragments. It gives an untitled dialog, inflates setLayoutId() as the content
 * and hands the inflated view to initView. Lifecycle order matters: initView runs in
 * onViewCreated, before onActivityCreated has fetched the window. Window work therefore belongs in
 * initImmersionBar, which runs after the background is made transparent.
 */
package com.zalvera.supplier.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * DialogFragment基类, in Java so subclasses may override initView with View or View?.
 * mWindow is the dialog's window from onActivityCreated on; initImmersionBar runs there too.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Set in onAttach, so it is available from then on.
     */
    protected Activity mActivity;
    protected Window mWindow;

    protected abstract int setLayoutId();

    protected abstract void initView(View view);

    protected void initImmersionBar() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set in onCreate, before the dialog is built; theme 0 keeps the default dialog
        // theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment puts the returned view into the dialog
        // itself.
        return inflater.inflate(setLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mWindow = getDialog().getWindow();
        // The transparent window lets the layout's own background and corners show instead of the
        // default dialog frame.
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initImmersionBar();
    }
}
