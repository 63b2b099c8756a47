/*
 * Per-day sums in cents that BalanceFragment builds for its chart and day-budget icons.
 */
package info.selmevia.expenseManager;

public class DailyTotals
{
    long netChange = 0;
    long expenseTotal = 0;
    long incomeTotal = 0;

    public DailyTotals()
    {
    }
}
