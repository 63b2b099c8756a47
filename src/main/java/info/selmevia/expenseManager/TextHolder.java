/*
 * Mutable holder for one string that starts empty rather than null.
 */
package info.selmevia.expenseManager;

public class TextHolder {
    public String text = "";
}
