/*
 * Shows the subclass's content in a full-width dialog with a transparent background; dismiss plays
 * the dismiss animation and closes the dialog once its duration has passed.
 */
package razerdp.basepopup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * Stand-in for BasePopupWindow (razerdp:BasePopup), not served for the support library. Built on a
 * Dialog (so tests find it through ShadowDialog.getLatestDialog()): the subclass's content view,
 * full width, centred over a dimmed activity, with its show animation; dismiss() plays the
 * dismiss animation and closes the dialog when it has run (after its duration).
 */
public abstract class BasePopupWindow {
    private final Context mContext;
    private final Dialog mDialog;
    private final View mContent;
    private boolean mBackPressEnable = true;

    public BasePopupWindow(Context context) {
        mContext = context;
        mDialog = new Dialog(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        mContent = onCreateContentView();
        ViewGroup.LayoutParams lp = mContent.getLayoutParams();
        mDialog.setContentView(mContent, lp != null ? lp : new ViewGroup.LayoutParams(-1, -2));
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Returning true consumes the key, so Back is blocked only while back press is disabled,
        // and other keys pass on.
        mDialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && !mBackPressEnable);
    }

    protected abstract View onCreateContentView();

    protected Animation onCreateShowAnimation() {
        return null;
    }

    protected Animation onCreateDismissAnimation() {
        return null;
    }

    public Context getContext() {
        return mContext;
    }

    public View createPopupById(int layoutId) {
        return LayoutInflater.from(mContext).inflate(layoutId, new FrameLayout(mContext), false);
    }

    /** Moves by fractions of the popup's own height. */
    protected Animation getTranslateVerticalAnimation(float fromY, float toY, int duration) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(duration);
        return animation;
    }

    public void setOutSideDismiss(boolean dismiss) {
        mDialog.setCanceledOnTouchOutside(dismiss);
    }

    public void setBackPressEnable(boolean enable) {
        mBackPressEnable = enable;
    }

    public void setClipChildren(boolean clip) {
        ((ViewGroup) mContent.getParent()).setClipChildren(clip);
    }

    public void showPopupWindow() {
        mDialog.show();
        Animation animation = onCreateShowAnimation();
        if (animation != null) mContent.startAnimation(animation);
    }

    public void dismiss() {
        Animation animation = onCreateDismissAnimation();
        if (animation == null || !mDialog.isShowing()) {
            mDialog.dismiss();
            return;
        }
        animation.setFillAfter(true);
        mContent.startAnimation(animation);
        mContent.postDelayed(mDialog::dismiss, animation.getDuration());
    }
}
