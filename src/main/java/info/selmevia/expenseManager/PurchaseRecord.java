package info.selmevia.expenseManager;

/**
 * Purchase state flags, with an empty token until one is assigned.
 * MonthFragment.buildDayCell also uses it for a day cell: its text and whether the day is a
 * holiday, a regional holiday or a make-up workday.
 */
public class PurchaseRecord {
    boolean acknowledged = false;
    boolean consumed = false;
    boolean restored = false;
    String token = "";
    String text = "";
    boolean holiday = false;
    boolean regional = false;
    boolean workday = false;
}
