package com.scwang.smartrefresh.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** Stand-in for SmartRefreshLayout's MaterialHeader, not served for the support library: a spinner centred in the header. */
public class MaterialHeader extends FrameLayout {
    public MaterialHeader(Context context) {
        super(context);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
