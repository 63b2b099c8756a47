// Stand-in for com.echo.holographlibrary.LineGraph of HoloGraphLibrary (Apache-2.0, not served by
// any Maven registry), in the modified form the app calls: lines over a Y range, an optional filled
// line, grid, min/max labels and a labelled horizontal limit line. Only the members the app calls.
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LineGraph extends View {
    private final List<Line> lines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean rangeSet = false;
    private float minY;
    private float maxY;
    private int lineToFill = -1;
    private boolean usingDips = false;
    private boolean showGrid = false;
    private boolean showMinMax = false;
    private int gridColor = Color.LTGRAY;
    private String limitLabel = "";
    private long limitValue = 0;

    public LineGraph(Context context) {
        this(context, null);
    }

    public LineGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(20);
    }

    public void addLine(Line line) {
        lines.add(line);
        postInvalidate();
    }

    public void setRangeY(float min, float max) {
        minY = min;
        maxY = max;
        rangeSet = true;
        postInvalidate();
    }

    public void setLineToFill(int index) {
        lineToFill = index;
        postInvalidate();
    }

    /** Stroke widths and point sizes in dp rather than pixels. */
    public void setUsingDips(boolean usingDips) {
        this.usingDips = usingDips;
    }

    /** Text size of the labels, in pixels. */
    public void setTextSize(float size) {
        textPaint.setTextSize(size);
    }

    /** Label of the horizontal limit line. */
    public void setLimitLabel(String label) {
        limitLabel = label;
    }

    /** Value of the horizontal limit line; 0 or less draws none. */
    public void setLimitValue(long value) {
        limitValue = value;
        postInvalidate();
    }

    public void removeAllLines() {
        lines.clear();
        postInvalidate();
    }

    public void showHorizontalGrid(boolean show) {
        showGrid = show;
    }

    /** The minimum and maximum values written at the left edge. */
    public void showMinAndMaxValues(boolean show) {
        showMinMax = show;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    private float size(float px) {
        return usingDips ? px * getResources().getDisplayMetrics().density : px;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop() + size(4);
        float width = getWidth() - getPaddingRight() - left;
        float height = getHeight() - getPaddingBottom() - size(4) - top;
        if (width <= 0 || height <= 0) {
            return;
        }
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float low = Float.MAX_VALUE;
        float high = -Float.MAX_VALUE;
        for (Line line : lines) {
            for (LinePoint point : line.getPoints()) {
                minX = Math.min(minX, point.getX());
                maxX = Math.max(maxX, point.getX());
                low = Math.min(low, point.getY());
                high = Math.max(high, point.getY());
            }
        }
        if (rangeSet) {
            low = minY;
            high = maxY;
        }
        if (minX > maxX) {
            minX = 0;
            maxX = 1;
        }
        if (low > high) {
            low = 0;
            high = 1;
        }
        float spanX = maxX - minX == 0 ? 1 : maxX - minX;
        float spanY = high - low == 0 ? 1 : high - low;

        if (showGrid) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(null);
            paint.setStrokeWidth(1);
            paint.setColor(gridColor);
            for (int row = 0; row <= 4; row++) {
                float y = top + height * row / 4f;
                canvas.drawLine(left, y, left + width, y, paint);
            }
        }

        for (int index = 0; index < lines.size(); index++) {
            Line line = lines.get(index);
            List<LinePoint> points = line.getPoints();
            if (points.isEmpty()) {
                continue;
            }
            Path path = new Path();
            for (int k = 0; k < points.size(); k++) {
                float x = left + (points.get(k).getX() - minX) / spanX * width;
                float y = top + height - (points.get(k).getY() - low) / spanY * height;
                if (k == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            if (index == lineToFill) {
                // the area between the line and the bottom, in a pale shade of its colour
                Path fill = new Path(path);
                fill.lineTo(left + (points.get(points.size() - 1).getX() - minX) / spanX * width, top + height);
                fill.lineTo(left + (points.get(0).getX() - minX) / spanX * width, top + height);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setPathEffect(null);
                paint.setColor(line.getColor());
                paint.setAlpha(50);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(null);
            paint.setStrokeWidth(size(2));
            paint.setColor(line.getColor());
            canvas.drawPath(path, paint);
            if (line.isShowingPoints()) {
                paint.setStyle(Paint.Style.FILL);
                for (LinePoint point : points) {
                    canvas.drawCircle(left + (point.getX() - minX) / spanX * width,
                            top + height - (point.getY() - low) / spanY * height, size(3), paint);
                }
            }
        }

        if (limitValue > 0 && limitValue >= low && limitValue <= high) {
            float y = top + height - (limitValue - low) / spanY * height;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(size(1));
            paint.setColor(Color.GRAY);
            paint.setPathEffect(new DashPathEffect(new float[]{size(6), size(4)}, 0));
            canvas.drawLine(left, y, left + width, y, paint);
            paint.setPathEffect(null);
            canvas.drawText(limitLabel, left + size(4), y - size(2), textPaint);
        }

        if (showMinMax) {
            canvas.drawText(String.valueOf(Math.round(high)), left + size(2), top + textPaint.getTextSize(), textPaint);
            canvas.drawText(String.valueOf(Math.round(low)), left + size(2), top + height - size(2), textPaint);
        }
    }
}
