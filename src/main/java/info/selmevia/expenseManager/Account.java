package info.selmevia.expenseManager;

/**
 * One row of the account table under the names its callers use. note holds the description column,
 * description the memo column; mainAccount (sup1Num) is 1 for the default account; dayBudget and
 * monthBudget (sup2Num, sup3Num) are in whole currency units; includeInTotal is stored in the
 * column isExcludedFromTotalNum.
 */
public class Account
{
    public int id;
    public String name;
    public String note;
    public String description;
    public long extraNum1;
    public long currencyId;
    public String extraText1;
    public long extraNum2;
    public String extraText2;
    public String extraText3;
    public long includeInTotal;
    public long mainAccount;
    public long dayBudget;
    public long monthBudget;
    public String extraText4;
    public String extraText5;
    public String extraText6;
    public String createDate;
    public String modifyDate;

    public Account()
    {
    }

    // Parameters in column order, as ExpenseDatabaseHelper reads them.
    public Account(int idpk, String name, String description, String memo, long intialBalanceNum,
            long currencyIdfk, String party, long iconIdfk, String img, String reminder,
            long isExcludedFromTotalNum, long sup1Num, long sup2Num, long sup3Num, String sup1Text,
            String sup2Text, String sup3Text, String createDate, String modifyDate)
    {
        this.id = idpk;
        this.name = name;
        this.note = description;
        this.description = memo;
        this.extraNum1 = intialBalanceNum;
        this.currencyId = currencyIdfk;
        this.extraText1 = party;
        this.extraNum2 = iconIdfk;
        this.extraText2 = img;
        this.extraText3 = reminder;
        this.includeInTotal = isExcludedFromTotalNum;
        this.mainAccount = sup1Num;
        this.dayBudget = sup2Num;
        this.monthBudget = sup3Num;
        this.extraText4 = sup1Text;
        this.extraText5 = sup2Text;
        this.extraText6 = sup3Text;
        this.createDate = createDate;
        this.modifyDate = modifyDate;
    }
}
