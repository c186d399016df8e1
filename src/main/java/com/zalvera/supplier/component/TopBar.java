/*
 * Inflates view_top_bar into itself and gives it a white background unless the layout already set
 * one. The right button's first title is read from android:text on the attribute set. The back
 * button's visibility follows setLeftButtonIsHidden once that has been called. Until then it is
 * worked out again on each attach, by checking whether the bar lies inside a fragment's root view.
 * activity() unwraps the context to reach the hosting Activity for both the back action and that
 * check.
 */
package com.zalvera.supplier.component;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvera.supplier.R;

/**
 * Title bar: a back button (finishes the activity), a title and a right text button (its first
 * title from the layout's android:text).
 * Java so callers can use both {@code titleText = x} and {@code setTitleText(x)}.
 * The back button starts hidden when the bar is in a fragment's view, shown otherwise.
 */
public class TopBar extends RelativeLayout {

    private final View leftButton;
    private final TextView titleView;
    private final TextView rightButton;
    /**
     * Records an explicit choice, so onAttachedToWindow stops overriding it.
     */
    private boolean leftButtonSet;

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_top_bar, this);
        if (getBackground() == null) setBackgroundResource(R.color.white);
        leftButton = findViewById(R.id.btn_top_bar_left);
        titleView = findViewById(R.id.tv_top_bar_title);
        rightButton = findViewById(R.id.btn_top_bar_right);
        // An absent android:text gives null, which hides the right button through
        // setRightButtonTitle.
        if (attrs != null) setRightButtonTitle(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text"));
        leftButton.setOnClickListener(v -> {
            // If the context does not lead to an Activity, tapping back does nothing.
            Activity activity = activity();
            if (activity != null) activity.finish();
        });
    }

    public CharSequence getTitleText() {
        return titleView.getText();
    }

    public void setTitleText(CharSequence text) {
        titleView.setText(text);
    }

    public CharSequence getRightButtonTitle() {
        return rightButton.getText();
    }

    public void setRightButtonTitle(CharSequence title) {
        rightButton.setText(title);
        // A null or empty title hides the button so it takes no space.
        rightButton.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    public void setRightButtonListener(OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public void setLeftButtonIsHidden(boolean hidden) {
        leftButtonSet = true;
        leftButton.setVisibility(hidden ? GONE : VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An explicit setLeftButtonIsHidden call wins over the automatic choice.
        if (leftButtonSet) return;
        Activity activity = activity();
        boolean inFragment = false;
        if (activity instanceof FragmentActivity) {
            // Checks each fragment held by the activity's support fragment manager.
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                // Walks from this bar up through its parents; reaching a fragment's root view
                // means the bar is inside that fragment.
                for (ViewParent p = this; p != null; p = p.getParent()) {
                    if (p == fragment.getView()) inFragment = true;
                }
            }
        }
        // Runs on every attach until setLeftButtonIsHidden is called, so the choice can change
        // when the bar is reattached elsewhere.
        leftButton.setVisibility(inFragment ? GONE : VISIBLE);
    }

    private Activity activity() {
        Context context = getContext();
        // Wrapped contexts, such as theme wrappers, are unwrapped until an Activity appears; a
        // chain ending in a non-wrapper gives null.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }
}
