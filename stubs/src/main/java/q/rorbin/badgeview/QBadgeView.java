/*
 * Draws the badge as a drawable in the target view's overlay, kept sized to the target by a layout
 * listener; each setter updates a paint or field and invalidates, and draw paints the box, stroke
 * and number.
 */
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

/**
 * Stand-in for QBadgeView (q.rorbin:badgeview), not served for the support library: a drawable
 * in the bound view's overlay that draws the number in a rounded box at its top-right corner.
 */
public class QBadgeView extends android.graphics.drawable.Drawable implements Badge {
    private final Context mContext;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mNumber;
    private float mOffsetX, mOffsetY;

    public QBadgeView(Context context) {
        mContext = context;
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(px(TypedValue.COMPLEX_UNIT_SP, 11));
        mBackgroundPaint.setColor(0xFFE84E40);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(0);
    }

    public Badge bindTarget(View target) {
        target.getOverlay().add(this);
        setBounds(0, 0, target.getWidth(), target.getHeight());
        target.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> setBounds(0, 0, r - l, b - t));
        return this;
    }

    @Override
    public Badge setBadgeNumber(int number) {
        mNumber = number;
        invalidateSelf();
        return this;
    }

    @Override
    public int getBadgeNumber() {
        return mNumber;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        mTextPaint.setTextSize(isSpValue ? px(TypedValue.COMPLEX_UNIT_SP, size) : size);
        invalidateSelf();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        mOffsetX = isDpValue ? px(TypedValue.COMPLEX_UNIT_DIP, offsetX) : offsetX;
        mOffsetY = isDpValue ? px(TypedValue.COMPLEX_UNIT_DIP, offsetY) : offsetY;
        invalidateSelf();
        return this;
    }

    @Override
    public Badge setBadgeTextColor(int color) {
        mTextPaint.setColor(color);
        invalidateSelf();
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        mBackgroundPaint.setColor(color);
        invalidateSelf();
        return this;
    }

    @Override
    public Badge stroke(int color, float width, boolean isDpValue) {
        mStrokePaint.setColor(color);
        mStrokePaint.setStrokeWidth(isDpValue ? px(TypedValue.COMPLEX_UNIT_DIP, width) : width);
        invalidateSelf();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mNumber == 0) return;
        // Any nonzero number is drawn as its full decimal text, unlike BadgeView, which shows a
        // dot for a negative number and 99+ above 99 by default.
        String text = String.valueOf(mNumber);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float height = fm.descent - fm.ascent + mTextPaint.getTextSize() / 3;
        float width = Math.max(height, mTextPaint.measureText(text) + height / 2);
        Rect b = getBounds();
        RectF box = new RectF(b.right - mOffsetX - width, b.top + mOffsetY, b.right - mOffsetX, b.top + mOffsetY + height);
        canvas.drawRoundRect(box, height / 2, height / 2, mBackgroundPaint);
        if (mStrokePaint.getStrokeWidth() > 0) canvas.drawRoundRect(box, height / 2, height / 2, mStrokePaint);
        canvas.drawText(text, box.centerX(), box.centerY() - (fm.ascent + fm.descent) / 2, mTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private float px(int unit, float value) {
        return TypedValue.applyDimension(unit, value, mContext.getResources().getDisplayMetrics());
    }
}
