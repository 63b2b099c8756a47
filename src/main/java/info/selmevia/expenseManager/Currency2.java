/*
 * Data holder for a currency row with public fields, filled either through the full constructor or
 * field by field after the empty one.
 */
package info.selmevia.expenseManager;

/**
 * One row of the currency table. isMainCurrency and decimalPlaces hold the columns
 * isMainCurrencyNum and decimalPlaceNum, iconId the column iconIdfk.
 */
public class Currency2
{
    public int id;
    public String name;
    /**
     * Kept as the stored number rather than a boolean, so callers must compare it themselves.
     */
    public long isMainCurrency;
    public long decimalPlaces;
    public String currencyFormat;
    public String symbol;
    public long orderNum;
    public String description;
    public long iconId;
    /**
     * The exchange rate stays a String as given, and nothing in this class parses it.
     */
    public String exrate;
    public String modifyDate;

    /**
     * The fields keep their defaults, 0 and null, until they are set.
     */
    public Currency2()
    {
    }

    // Parameters in column order, as ExpenseDatabaseHelper reads them.
    public Currency2(int idpk, String name, long isMainCurrencyNum, long decimalPlaceNum,
            String currencyFormat, String symbol, long orderNum, String description, long iconIdfk,
            String exrate, String modifyDate)
    {
        this.id = idpk;
        this.name = name;
        this.isMainCurrency = isMainCurrencyNum;
        this.decimalPlaces = decimalPlaceNum;
        this.currencyFormat = currencyFormat;
        this.symbol = symbol;
        this.orderNum = orderNum;
        this.description = description;
        this.iconId = iconIdfk;
        this.exrate = exrate;
        this.modifyDate = modifyDate;
    }
}
