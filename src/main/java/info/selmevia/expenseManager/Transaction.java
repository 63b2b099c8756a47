/*
 * Plain data holder with public mutable fields and an empty constructor. ExpenseDatabaseHelper
 * fills it when it lists rows and reads it in insertTransaction, so a field added here also needs
 * its column handled there.
 */
package info.selmevia.expenseManager;

/**
 * One row of the moneytransaction table. amount is in hundredths; categoryId is the type row
 * (typeIdfk), type is 0 for expense and 1 for income; date is recordDate as
 * "yyyy-MM-dd HH:mm:ss"; note holds the memo column. balance is not stored: lists fill it with
 * the running total.
 */
public class Transaction
{
    public int id;
    public String name;
    public String description;
    public String note;
    public long amount;
    public String currency;
    public String party;
    public long iconId;
    public long categoryId;
    public long type;
    public long accountId;
    public String img;
    public String reminder;
    public long sup1Num;
    public long sup2Num;
    public long sup3Num;
    public String sup1Text;
    public String sup2Text;
    public String sup3Text;
    /**
     * TransactionListActivity reads the first four characters of this string as the year, so it
     * must start with a four-digit year.
     */
    public String date;
    public String createDate;
    public String modifyDate;
    public double balance;

    public Transaction()
    {
    }
}
