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

    public BudgetRecord()
    {
    }
}
