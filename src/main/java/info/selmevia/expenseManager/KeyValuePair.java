/*
 * Holds two strings per day; both start null until the caller fills them.
 */
package info.selmevia.expenseManager;

/**
 * A day's lunar date and festival, cached by MonthFragment per year/month/day.
 */
public class KeyValuePair {
    String lunarDate;
    String festival;

    public KeyValuePair() {
    }
}
