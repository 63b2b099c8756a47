// Stand-in for com.echo.holographlibrary.PieSlice of HoloGraphLibrary (Apache-2.0, not served by
// any Maven registry): one coloured share of a PieGraph. Only the members the app calls, plus the
// getters PieGraph draws from.
package com.echo.holographlibrary;

public class PieSlice {
    private int color;
    private float value;

    public PieSlice() {
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setValue(float value) {
        this.value = value;
    }

    int getColor() {
        return color;
    }

    float getValue() {
        return value;
    }
}
