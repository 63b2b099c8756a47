// Stand-in for com.echo.holographlibrary.PieGraph of HoloGraphLibrary (Apache-2.0, not served by
// any Maven registry): a donut chart drawing each slice's share of the total as an arc of a ring
// of the given thickness. Only the members the app calls.
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PieGraph extends View {
    private final List<PieSlice> slices = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int thickness = 50;

    public PieGraph(Context context) {
        this(context, null);
    }

    public PieGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void removeSlices() {
        slices.clear();
        postInvalidate();
    }

    public void addSlice(PieSlice slice) {
        slices.add(slice);
        postInvalidate();
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0;
        for (PieSlice slice : slices) {
            total += slice.getValue();
        }
        if (total <= 0) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // the ring is drawn along the middle of its thickness
        float radius = (Math.min(width, height) - thickness) / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStrokeWidth(thickness);
        float start = -90f;
        for (PieSlice slice : slices) {
            float sweep = slice.getValue() / total * 360f;
            paint.setColor(slice.getColor());
            canvas.drawArc(oval, start, sweep, false, paint);
            start += sweep;
        }
    }
}
