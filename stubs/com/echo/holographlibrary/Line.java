// Stand-in for com.echo.holographlibrary.Line of HoloGraphLibrary (Apache-2.0, not served by any
// Maven registry): the points and colour of one line of a LineGraph. Only the members the app
// calls, plus the getters LineGraph draws from.
package com.echo.holographlibrary;

import java.util.ArrayList;
import java.util.List;

public class Line {
    private final List<LinePoint> points = new ArrayList<>();
    private int color = 0xff000000;
    private boolean showingPoints = false;

    public Line() {
    }

    public void addPoint(LinePoint point) {
        points.add(point);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setShowingPoints(boolean showingPoints) {
        this.showingPoints = showingPoints;
    }

    public List<LinePoint> getPoints() {
        return points;
    }

    int getColor() {
        return color;
    }

    boolean isShowingPoints() {
        return showingPoints;
    }
}
