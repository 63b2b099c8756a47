/*
 * Mutable holder for one Calendar, null until a caller sets it.
 */
package info.selmevia.expenseManager;

import java.util.Calendar;

public class CalendarHolder {
    Calendar calendar = null;
}
