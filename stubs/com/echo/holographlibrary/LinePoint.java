// Stand-in for com.echo.holographlibrary.LinePoint of HoloGraphLibrary (Apache-2.0, not served by
// any Maven registry): one point of a Line. Only the members the app calls, plus the getters
// LineGraph draws from.
package com.echo.holographlibrary;

public class LinePoint {
    private float x;
    private float y;

    public LinePoint() {
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    float getX() {
        return x;
    }

    float getY() {
        return y;
    }
}
