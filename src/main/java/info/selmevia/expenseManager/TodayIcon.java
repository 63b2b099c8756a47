/*
 * Draws the "go to today" icon as a vector drawable. Every size is a fraction of the bounds, so it
 * scales to any size, and setDay changes the number and asks for a redraw.
 */
package info.selmevia.expenseManager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The "go to today" icon: a small calendar page with today's day number on it.
 */
public class TodayIcon extends Drawable {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private String dayText = "";

    public TodayIcon(Context context) {
        // The intrinsic size is 24dp in pixels, used when the bounds are not set from outside.
        size = (int) AppUtils.dpToPx(context, 24.0F);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setDay(int dayOfMonth) {
        dayText = String.valueOf(dayOfMonth);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Example with 48px bounds: inset 4.8, a 38.4px page, corner radius 3.84 and a stroke of
        // 2.88px.
        float inset = b.width() * 0.1F;
        RectF page = new RectF(b.left + inset, b.top + inset, b.right - inset, b.bottom - inset);
        float radius = b.width() * 0.08F;
        // outlined page with a filled band on top, like a desk calendar
        pagePaint.setStyle(Paint.Style.STROKE);
        // The width is kept at least 1px so the outline never vanishes on small bounds.
        pagePaint.setStrokeWidth(Math.max(1.0F, b.width() * 0.06F));
        pagePaint.setColor(Color.DKGRAY);
        canvas.drawRoundRect(page, radius, radius, pagePaint);
        pagePaint.setStyle(Paint.Style.FILL);
        // The filled band covers the top 22% of the page; for a 38.4px page that is about 8.4px.
        canvas.drawRect(page.left, page.top, page.right, page.top + page.height() * 0.22F, pagePaint);
        textPaint.setTextSize(page.height() * 0.55F);
        // The text sits in the 78% below the band. Since ascent is negative, the baseline is
        // placed so the space between ascent and descent is centred there.
        float baseline = page.top + page.height() * 0.22F
                + (page.height() * 0.78F - textPaint.ascent() - textPaint.descent()) / 2.0F;
        canvas.drawText(dayText, page.centerX(), baseline, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        // Both paints take the alpha, so the outline and the number fade together.
        pagePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        pagePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, because the area around the page and inside the outline stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
