/*
 * Mutable data holder for one grid day, created empty and then filled field by field by its users,
 * so every flag starts false and text starts null.
 */
package info.selmevia.expenseManager;

/**
 * One cell of the month grid. month is 0-based as in Calendar, weekday runs from 1 (Sunday) to 7
 * (Saturday), and color is the colour of the day number.
 */
public class CalendarDay {
    int day;
    int weekday;
    int month;
    int year;
    int color;
    boolean thisMonth;
    boolean lunar;
    boolean periodStart;
    boolean holiday;
    boolean regionalHoliday;
    boolean workday;
    String text;

    public CalendarDay() {
    }
}
