/*
 * Supplies income and expense colours from a green and a red, chosen by
 * AppPreferences.colorSchemeIndex, plus a helper that darkens a colour. Green and red are parsed
 * on first use and cached, with 0 meaning not yet parsed.
 */
package info.selmevia.expenseManager;

import android.graphics.Color;

import java.util.Hashtable;

public class ThemeColors {

    private static int greenColor = 0;
    private static int redColor = 0;

    static {
        new Hashtable<>();
    }

    /**
     * Scheme 0 gives green income and red expense; any other index swaps them, e.g. index 1 makes
     * income red.
     */
    public static int getIncomeColor() {
        if (AppPreferences.colorSchemeIndex == 0) {
            return getGreen();
        } else {
            return getRed();
        }
    }

    public static int getExpenseColor() {
        if (AppPreferences.colorSchemeIndex == 0) {
            return getRed();
        } else {
            return getGreen();
        }
    }

    /**
     * Raises saturation by 30%, capped at 1, and lowers brightness by 20%: saturation 0.5 with
     * value 1.0 becomes 0.65 and 0.8.
     */
    public static int deepenColor(int srcColor) {
        float[] hsvColor = new float[3];
        Color.colorToHSV(srcColor, hsvColor);

        hsvColor[1] = Math.min(hsvColor[1] * 1.3f, 1f); // increases intensity but limits it to 1 as max
        hsvColor[2] *= 0.8f; //reduces lightness by 20%

        return Color.HSVToColor(hsvColor);
    }

    public static int getGreen() {
        if (greenColor == 0) {
            greenColor = Color.parseColor("#2E7D32"); //Green700: #2E7D32, Green600: 43A047, Green900: #1B5E20
        }
        return greenColor;
    }

    public static int getRed() {
        if (redColor == 0) {
            redColor = Color.parseColor("#D50000");
        }
        return redColor;
    }

    public static int getBlack() {
        return Color.BLACK;
    }

    public static int getPureRed() {
        return Color.RED;
    }
}
