/*
 * Data holder for a category row with public fields, built either empty and filled in by the
 * caller or all at once through the full constructor.
 */
package info.selmevia.expenseManager;

/**
 * One row of the type table (an expense or income category). color is the colorFilter column
 * (#RRGGBB), iconId names the drawable i&lt;iconId&gt;, transactionTypeId is 0 for expense and 1 for
 * income.
 */
public class Category
{
    public int id;
    public String name;
    public String color;
    public long iconId;
    public long transactionTypeId;
    public long orderNum;
    public String createDate;
    public String modifyDate;

    /**
     * Leaves the ids and order at 0 and the strings null until the caller sets them.
     */
    public Category()
    {
    }

    // Parameters in column order, as ExpenseDatabaseHelper reads them.
    public Category(int idpk, String name, String colorFilter, long iconIdfk,
            long transactionTypeIdfk, long orderNum, String createDate, String modifyDate)
    {
        this.id = idpk;
        this.name = name;
        this.color = colorFilter;
        this.iconId = iconIdfk;
        this.transactionTypeId = transactionTypeIdfk;
        this.orderNum = orderNum;
        this.createDate = createDate;
        this.modifyDate = modifyDate;
    }
}
