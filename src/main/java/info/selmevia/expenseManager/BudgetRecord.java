package info.selmevia.expenseManager;

/**
 * Plain data holder with package-private fields. repeatType and amount start at zero.
 */
public class BudgetRecord
{
    String name;
    String note;
    long repeatType = 0L;
    long timestamp;
    double amount = 0;
    // a category's colour, icon and share of the total, for MonthFragment's statistics
    String color;
    long icon;
    double ratio;

    public BudgetRecord()
    {
    }
}
