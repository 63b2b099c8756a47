/*
 * Stores and reads an expense tracker's data in a local SQLite database named "money", which has
 * four tables: moneytransaction, account, currency and type (the categories). onCreate builds the
 * tables. populateDefaults then fills currencies, one default account and the expense and income
 * categories from app resources, and picks the account's currency through getDefaultCurrencyId
 * from the device time zone and locale. The insert, update and query methods open the database
 * themselves and close it before they return, copying columns to and from Account, Currency2,
 * Category and Transaction fields. Dates are stored as "yyyy-MM-dd HH:mm:ss" text, so period
 * queries and balance sums choose rows by comparing recordDate as strings. The default account is
 * the account row whose sup1Num is 1; a static field caches it, and setDefaultAccount and
 * updateAccount clear that cache.
 */
package info.selmevia.expenseManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Wraps SQLiteOpenHelper, so the database file is created on the first getReadableDatabase or
 * getWritableDatabase call, which runs onCreate. The methods below call one of these each time and
 * close the handle again, so no connection is held between calls.
 */
public class ExpenseDatabaseHelper extends SQLiteOpenHelper 
{       
	/**
	 * Log tag; onCreate and onUpgrade use it.
	 */
	private String TAG = ExpenseDatabaseHelper.class.getName();
	
	/**
	 * Kept so that populateDefaults can read the string arrays and strings that seed the tables;
	 * no other method uses it.
	 */
	private Context context = null;
	
	/**
	 * Produces the modifyDate and createDate stamps in every insert and update. It has no Locale
	 * or TimeZone argument, so it formats with the device's default locale and zone, and the
	 * stamps are local time, not the UTC that the CURRENT_TIMESTAMP column defaults would give.
	 */
	final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Needs a Context that can reach the app resources, because populateDefaults reads its arrays
	 * through the stored reference.
	 */
	public ExpenseDatabaseHelper(Context context) 
    {
        // Opens the database file "money" with the default cursor factory (null) at schema version
        // 1. A new install runs onCreate; a higher version number would run onUpgrade.
        super(context,
			"money",
			null,
			1);
		
		this.context = context;
    }
	
	/**
	 * Inserts a new account row and returns its idpk, or -1 when SQLiteDatabase.insert fails. Both
	 * timestamps are set to now. The caller gets back only the id; the Account object is not
	 * updated with it.
	 */
	public long insertAccount(Account a)
	{
		//get current date time with Date()
		Date date = new Date();
		SQLiteDatabase db=this.getWritableDatabase();  
		ContentValues cv = new ContentValues(); 
		cv.put("name", a.name);
		// The field-to-column pairing is crossed here: note goes to the description column and
		// description to memo. getAllAccounts and updateAccount use the same pairing, so a value
		// written here comes back in the same field.
		cv.put("description", a.note);
		cv.put("memo", a.description);
		cv.put("intialBalanceNum", a.extraNum1);
		cv.put("currencyIdfk", a.currencyId);
		cv.put("party", a.extraText1);
		cv.put("iconIdfk", a.extraNum2);
		cv.put("img", a.extraText2);
		cv.put("reminder", a.extraText3);
		// includeInTotal is written to the isExcludedFromTotalNum column and read back into
		// includeInTotal by getAllAccounts, so the stored number is whatever the field holds;
		// populateDefaults stores 1 for the default account.
		cv.put("isExcludedFromTotalNum", a.includeInTotal);
		// mainAccount goes to sup1Num, the column that getDefaultAccount filters on, so inserting
		// an account with mainAccount 1 makes it a candidate default account.
		cv.put("sup1Num", a.mainAccount);
		cv.put("sup2Num", a.dayBudget);
		cv.put("sup3Num", a.monthBudget);
		cv.put("sup1Text", a.extraText4);
		cv.put("sup2Text", a.extraText5);
		cv.put("sup3Text", a.extraText6);
		// modifyDate and createDate come from the same Date, so a new row has equal stamps until
		// updateAccount changes modifyDate.
		cv.put("modifyDate", dateFormat.format(date));
		cv.put("createDate", dateFormat.format(date));
		// A null column hack of null is fine here because cv always has values, so the insert
		// never meets an empty row.
		long r=db.insert("account",null,cv);  
		db.close(); 
		return r;
	}
	
	/**
	 * Inserts a currency row from a Currency2 and returns the new idpk, or -1 on failure. The
	 * currency table has no createDate column, so only modifyDate is stamped.
	 */
	public long insertCurrency(Currency2 c)
	{
		//get current date time with Date()
		Date date = new Date();
		SQLiteDatabase db=this.getWritableDatabase();  
		ContentValues cv = new ContentValues(); 
		cv.put("name", c.name);
		cv.put("isMainCurrencyNum", c.isMainCurrency);
		cv.put("decimalPlaceNum", c.decimalPlaces);
		cv.put("currencyFormat", c.currencyFormat);
		cv.put("symbol", c.symbol);
		cv.put("orderNum", c.orderNum);
		cv.put("description", c.description);
		cv.put("iconIdfk", c.iconId);
		cv.put("exrate", c.exrate);
		cv.put("modifyDate", dateFormat.format(date));
		long r=db.insert("currency",null,cv);  
		db.close(); 
		return r;
	}
	
	/**
	 * Seeds an empty database in three steps: currencies, then the default account (its
	 * currencyIdfk points at a currency idpk), then expense and income categories. It expects
	 * empty tables, because getDefaultCurrencyId returns fixed ids that equal the position + 1 of
	 * each currency only when the first inserted currency gets idpk 1. Calling it twice adds a
	 * second full set of rows and a second account with sup1Num 1.
	 */
	public void populateDefaults()
	{
		// The two arrays are read in parallel by index. The loop runs over the name array, so the
		// sign array must have at least as many entries, or the read at index i throws
		// ArrayIndexOutOfBoundsException.
		String currencyNameArray[] = context.getResources().getStringArray(R.array.currencyNameArray);
		String currencySignArray[] = context.getResources().getStringArray(R.array.currencySignArray);
		
		String currencyName = "";
		String currencySign = "";
		
		// The loop ends when i equals the array length. Each pass opens and closes its own
		// writable database handle, so each row is written separately; if an insert fails partway,
		// the rows before it stay in the table.
		for (int i=0; i!=currencyNameArray.length; i++)
		{
			currencyName = currencyNameArray[i];
			currencySign = currencySignArray[i];
			
			Date date = new Date();
			SQLiteDatabase db=this.getWritableDatabase();  
			ContentValues cv = new ContentValues(); 
			cv.put("name", currencyName);
			// Every seeded currency gets the same fixed values: not main (0), 2 decimal places,
			// format "S 0", empty description and exchange-rate text, and icon 0. Only the name,
			// symbol and order differ from row to row.
			cv.put("isMainCurrencyNum", 0L);
			cv.put("decimalPlaceNum", 2L);			//decimal point
			cv.put("currencyFormat", "S 0");
			cv.put("symbol", currencySign);
			// orderNum keeps the position in the resource array. On an empty table, the currency
			// at index i also gets idpk i + 1, which is what the DEFAULT_CURRENCY_ID constants
			// rely on.
			cv.put("orderNum", (long) i);
			cv.put("description", "");
			cv.put("iconIdfk", 0L);
			cv.put("exrate", "");
			cv.put("modifyDate", dateFormat.format(date));
			// The returned row id is ignored, so a failed insert is not reported and shifts the
			// idpk of every later currency down by one relative to its array position.
			db.insert("currency",null,cv); 
			db.close(); 
		}
		
		//----------------------------
		
		//default account
		int id = 1;
		
		// The fallback when locale lookup fails. Because country is assigned only after
		// Currency.getInstance succeeds, an exception leaves both country at "US" and id at 1.
		String country = "US";
		Locale locale;
		try
		{
			locale = Locale.getDefault();
			// Currency.getInstance(Locale) throws IllegalArgumentException when the default locale
			// has no supported country, for example a language-only locale. The catch below then
			// keeps id at 1, the US currency row.
			String sign = Currency.getInstance(locale).getSymbol();
			
			country = locale.getCountry();
			
			// Time zone takes priority inside getDefaultCurrencyId. For example, a device in zone
			// Asia/Tokyo gets id 3 whatever its locale country is.
			id = getDefaultCurrencyId(country, sign);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
			
		// Builds the first account with empty texts and zero numbers; only the name, currency,
		// includeInTotal and mainAccount carry meaning.
		Account account = new Account();
		account.name = context.getString(R.string.default_account_name);
		account.note = "";
		account.description = "";
		account.extraNum1 = 0;
		// The id chosen above is the currency row's idpk. It is valid only because the currency
		// rows were inserted in resource order just before this.
		account.currencyId = id;
		account.extraText1 = "";
		account.extraNum2 = 0;
		account.extraText2 = "";
		account.extraText3 = "";
		account.includeInTotal = 1;
		// mainAccount 1 is stored in sup1Num, which makes this the account getDefaultAccount
		// returns.
		account.mainAccount = 1;
		account.dayBudget = 0;
		account.monthBudget = 0;
		account.extraText4 = "";
		account.extraText5 = "";
		account.extraText6 = "";
		
		// Runs after the currency loop, so the currency id it stores already exists in the table.
		insertAccount(account);
		
		//---------------------------
		
		String expenseTypeNameArray[] = context.getResources().getStringArray(R.array.expenseTypeNameArray);
		// The icon array must match the expense name array by index and hold decimal integers,
		// because each entry is parsed with Long.parseLong; a non-numeric entry throws
		// NumberFormatException and stops seeding after the account is written.
		String expenseTypeIconArray[] = context.getResources().getStringArray(R.array.expenseTypeIconArray);
		
		String name = "";
		long iconIdfk = 0;
		long transactionTypeIdfk = 0;
		
		// Income names and icons are read the same way as the expense arrays, with the same length
		// and format needs.
		String incomeTypeNameArray[] = context.getResources().getStringArray(R.array.incomeTypeNameArray);
		String incomeTypeIconArray[] = context.getResources().getStringArray(R.array.incomeTypeIconArray);
		
		//-------------------------------
		
		String themeBgColorArray[] = context.getResources().getStringArray(R.array.themeBgColorArray);
		
		String color;
		boolean specialItem;
		
		// Expense categories: one type row per name, unless the special-item rule below skips it.
		for (int i=0; i!=expenseTypeNameArray.length; i++)
		{
			name = expenseTypeNameArray[i];
			// Colors cycle through the theme palette by index. For example, with 5 colors, item 7
			// gets themeBgColorArray[2] and item 5 wraps back to themeBgColorArray[0].
			color = themeBgColorArray[i%themeBgColorArray.length];
			// Parsed per row, so each icon string must be a plain integer such as "12".
			iconIdfk = Long.parseLong(expenseTypeIconArray[i]);
			specialItem = false;
			// 0 marks an expense category; getBalance and getBalanceUntil select expenses with
			// transactionTypeIdfk = 0.
			transactionTypeIdfk = 0;
			
			// A healthcare name, in English or one of the escaped spellings, overrides the cycled
			// color with a fixed red. The match uses contains, so any name holding the text
			// matches.
			if (name.contains("Healthcare")
				|| name.contains("\u533b\u7642\u8cbb")
				|| name.contains("\u91ab\u7642\u4fdd\u5065")
				|| name.contains("\u533b\u7597\u4fdd\u5065")
				)
			{
				// Only the color changes here; healthcare items are still inserted in every
				// locale.
				color = "#FF2200";
			}
			
			//-------------
			if (name.contains("Red Pocket")
				|| name.contains("\u7d05\u5305")
				|| name.contains("\u7ea2\u5305")
				|| name.contains("\u5229\u662f")
				)
			{
				// A Red Pocket name gets the same fixed red and is marked special, which decides
				// below whether it is inserted at all.
				color = "#FF2200";
				
				specialItem = true;
			}
			
			// Special items are inserted only when AppPreferences.chineseLocale is true; every
			// other item is always inserted. orderNum still uses i, so a skipped item leaves a
			// gap, for example order numbers 2 then 4 when item 3 is skipped.
			if (AppPreferences.chineseLocale || specialItem==false)
			{
				Date date = new Date();
				SQLiteDatabase db=this.getWritableDatabase();  
				ContentValues cv = new ContentValues(); 
				cv.put("name", name);
				cv.put("colorFilter", color);
				cv.put("iconIdfk", iconIdfk);
				cv.put("transactionTypeIdfk", transactionTypeIdfk);
				// orderNum comes from the position in the resource array, not from a count of
				// inserted rows.
				cv.put("orderNum", (long) i);
				cv.put("modifyDate", dateFormat.format(date));
				cv.put("createDate", dateFormat.format(date));
				db.insert("type",null,cv); 
				db.close(); 
			}
		}
		
		// Income categories follow the same rules as the expense loop, with the income arrays and
		// transaction type 1.
		for (int i=0; i!=incomeTypeNameArray.length; i++)
		{
			name = incomeTypeNameArray[i];
			color = themeBgColorArray[i%themeBgColorArray.length];
			iconIdfk = Long.parseLong(incomeTypeIconArray[i]);
			specialItem = false;
			// 1 marks an income category, matching the transactionTypeIdfk = 1 filter that
			// getBalance uses when expenseFlag is false.
			transactionTypeIdfk = 1;
			
			// Red Pocket is checked first and, when it matches, the else-if below is skipped, so a
			// name that matches both keeps the red color.
			if (name.contains("Red Pocket")
				|| name.contains("\u7d05\u5305")
				|| name.contains("\u7ea2\u5305")
				|| name.contains("\u5229\u662f")
				)
			{
				// Same red and special marking as in the expense loop; the item is inserted only
				// under a Chinese locale.
				color = "#FF2200";
				
				specialItem = true;
			}
			//--------------
			
			else if (name.contains("Gambling")
				|| name.contains("\u30AE\u30E3\u30F3\u30D6\u30EB")
				|| name.contains("\u535A\u5F69")
				|| name.contains("\u535A\u5F69")
				)
			{
				// Gambling names get black and are not special, so they are inserted in every
				// locale.
				color = "#000000";
			}
			
			// Same insertion rule as for expenses: special items only when
			// AppPreferences.chineseLocale is true.
			if (AppPreferences.chineseLocale || specialItem==false)
			{
				Date date = new Date();
				SQLiteDatabase db=this.getWritableDatabase();  
				ContentValues cv = new ContentValues(); 
				cv.put("name", name);
				cv.put("colorFilter", color);
				cv.put("iconIdfk", iconIdfk);
				cv.put("transactionTypeIdfk", transactionTypeIdfk);
				cv.put("orderNum", (long) i);
				cv.put("modifyDate", dateFormat.format(date));
				cv.put("createDate", dateFormat.format(date));
				db.insert("type",null,cv); 
				db.close(); 
			}
		}
	}
	
	/**
	 * Currency row ids that getDefaultCurrencyId can return. They address rows by idpk, so on a
	 * database seeded by populateDefaults, id N is the Nth entry of currencyNameArray.
	 */
	private static final int DEFAULT_CURRENCY_ID_US = 1;
	private static final int DEFAULT_CURRENCY_ID_EU = 2;
	private static final int DEFAULT_CURRENCY_ID_JP = 3;
	private static final int DEFAULT_CURRENCY_ID_UK = 4;
	private static final int DEFAULT_CURRENCY_ID_AU = 5;
	private static final int DEFAULT_CURRENCY_ID_FR = 6;
	private static final int DEFAULT_CURRENCY_ID_CA = 7;
	private static final int DEFAULT_CURRENCY_ID_MX = 8;
	private static final int DEFAULT_CURRENCY_ID_CN = 9;
	private static final int DEFAULT_CURRENCY_ID_NZ = 10;
	private static final int DEFAULT_CURRENCY_ID_SE = 11;
	private static final int DEFAULT_CURRENCY_ID_RU = 12;
	private static final int DEFAULT_CURRENCY_ID_HK = 13;
	private static final int DEFAULT_CURRENCY_ID_SG = 14;
	private static final int DEFAULT_CURRENCY_ID_TR = 15;
	private static final int DEFAULT_CURRENCY_ID_TW = 16;
	private static final int DEFAULT_CURRENCY_ID_KR = 17;
	private static final int DEFAULT_CURRENCY_ID_MO = 18;		//Macau
	private static final int DEFAULT_CURRENCY_ID_IN = 19;
	
	/**
	 * Picks the default account's currency id. A match on the device time-zone ID returns at once;
	 * otherwise the locale country is checked, with one test on the currency sign, and an
	 * unmatched case returns US (1). The parameters must be non-null, because equals is called on
	 * them.
	 */
	private int getDefaultCurrencyId(String country, String sign)
	{
		// Any country and sign that match none of the branches below return this value.
		int id = DEFAULT_CURRENCY_ID_US;	//default is US
		
        //check on device time zone if have
        TimeZone tz = TimeZone.getDefault();

        String zoneId = null;
        // A zone match ends the method with a return and skips the country tests. For example, a
        // device with country "US" but zone Asia/Seoul gets 17, not 1.
        if (tz!=null)
        {
            zoneId = tz.getID();
            if (zoneId!=null)
            {
                //Asia/Hong_Kong means HK
                if (zoneId.equals("Asia/Hong_Kong"))
                    return DEFAULT_CURRENCY_ID_HK;
                else if (zoneId.equals("Asia/Macao") || zoneId.equals("Asia/Macau"))
                    return DEFAULT_CURRENCY_ID_MO;
                else if (zoneId.equals("Asia/Taipei"))
                    return DEFAULT_CURRENCY_ID_TW;
                else if (zoneId.equals("Asia/Singapore"))
                    return DEFAULT_CURRENCY_ID_SG;
                else if (zoneId.equals("Asia/Tokyo") || zoneId.equals("JST"))
                    return DEFAULT_CURRENCY_ID_JP;
                else if (zoneId.equals("Asia/Seoul"))
                    return DEFAULT_CURRENCY_ID_KR;
                // any other time zone falls through to the country and currency sign below
            }
        }

		// The order of the tests decides ties. "US" wins first; after that, any locale whose
		// currency symbol equals the euro sign gets 2 before its own country is tested, so the FR
		// branch is reached only when the symbol for France differs from the euro sign.
		if (country.equals("US"))
		{
			id = DEFAULT_CURRENCY_ID_US;
		}
		else if (sign.equals("\u20ac"))		//Euro
		{
			// The euro sign test comes before every country but US, so any euro locale gets 2
			// unless its time zone matched above.
			id = DEFAULT_CURRENCY_ID_EU;
		}
		//Indian Rupee
		else if (country.equals("IN"))
		{
			id = DEFAULT_CURRENCY_ID_IN;
		}
		else if (country.equals("JP"))
		{
			id = DEFAULT_CURRENCY_ID_JP;
		}
		else if (country.equals("GB"))
		{
			id = DEFAULT_CURRENCY_ID_UK;
		}
		else if (country.equals("AU"))
		{
			id = DEFAULT_CURRENCY_ID_AU;
		}
		else if (country.equals("FR"))		//France
		{
			id = DEFAULT_CURRENCY_ID_FR;
		}
		else if (country.equals("CA"))		//Canada
		{
			id = DEFAULT_CURRENCY_ID_CA;
		}
		else if (country.equals("MX"))		//Mexico
		{
			id = DEFAULT_CURRENCY_ID_MX;
		}
		else if (country.equals("CN"))		//China
		{
			id = DEFAULT_CURRENCY_ID_CN;
		}
		else if (country.equals("NZ"))		//New Zealand
		{
			id = DEFAULT_CURRENCY_ID_NZ;
		}
		else if (country.equals("SE"))		//Sweden
		{
			id = DEFAULT_CURRENCY_ID_SE;
		}
		else if (country.equals("RU"))		//Russia
		{
			id = DEFAULT_CURRENCY_ID_RU;
		}
		else if (country.equals("HK"))		//Hong Kong
		{
			id = DEFAULT_CURRENCY_ID_HK;
		}
		else if (country.equals("SG"))		//Singapore
		{
			id = DEFAULT_CURRENCY_ID_SG;
		}
		else if (country.equals("TR"))		//Turkey
		{
			id = DEFAULT_CURRENCY_ID_TR;
		}
		else if (country.equals("TW"))		//Taiwan
		{
			id = DEFAULT_CURRENCY_ID_TW;
		}
		else if (country.equals("KR"))		//Korea
		{
			id = DEFAULT_CURRENCY_ID_KR;
		}
		else if (country.equals("MO"))		//Macau
		{
			id = DEFAULT_CURRENCY_ID_MO;
		}
		
		// Example: country "GB" with sign "£" and zone Europe/London match no zone and reach the
		// GB branch, giving 4; country "BR" matches nothing and keeps 1.
		return id;
	}
	
	/**
	 * Inserts a category into the type table and returns the new idpk, or -1 on failure; both
	 * timestamps are set to now.
	 */
	public long insertCategory(Category c)
	{
		//get current date time with Date()
		Date date = new Date();
		SQLiteDatabase db=this.getWritableDatabase();  
		ContentValues cv = new ContentValues(); 
		cv.put("name", c.name);
		cv.put("colorFilter", c.color);
		cv.put("iconIdfk", c.iconId);
		cv.put("transactionTypeIdfk", c.transactionTypeId);
		cv.put("orderNum", c.orderNum);
		cv.put("modifyDate", dateFormat.format(date));
		cv.put("createDate", dateFormat.format(date));
		long r=db.insert("type",null,cv);  
		db.close(); 
		return r;
	}
	
	/**
	 * Deletes by t.id only. A row that does not exist removes nothing and raises no error; the
	 * deleted count is not returned.
	 */
	public void deleteTransaction(Transaction t)
	{
		SQLiteDatabase db=this.getWritableDatabase();    
		db.delete("moneytransaction", "idpk" + "=?", new String[]{String.valueOf(t.id)});		
		
		db.close(); 
		
	}
	
	/**
	 * Static, so it is shared by every ExpenseDatabaseHelper instance in the process.
	 * getDefaultAccount fills it; setDefaultAccount, updateAccount and clearDefaultAccountCache
	 * set it to null so the next call reads the table again.
	 */
	private static Account cachedDefaultAccount;
	
	
	/**
	 * Runs two UPDATEs on the category icons: expense rows (type 0) with icon 21 get icon 1, then
	 * income rows (type 1) with icon 1 get icon 21. Because each statement filters on a different
	 * transaction type, the second cannot undo the first. A failure is only printed, and the
	 * statements run separately, so the first can stay applied when the second fails.
	 */
	public void swapDefaultCategoryIcons()
	{
		try
		{
			SQLiteDatabase db=this.getWritableDatabase();  
			String sql = "UPDATE type SET iconIdfk = 1 WHERE transactionTypeIdfk = 0 AND iconIdfk = 21;";
			db.execSQL(sql); 
			
			sql = "UPDATE type SET iconIdfk = 21 WHERE transactionTypeIdfk = 1 AND iconIdfk = 1;";
			db.execSQL(sql); 
			db.close(); 
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
	
    /**
     * Loads one account by idpk, or returns null when no row has that id.
     */
    public Account getAccount(int idpk)
    {
    	SQLiteDatabase db=this.getReadableDatabase();
        String[] columns = {"idpk",
				"name",
				"description",
				"memo",
				"intialBalanceNum",
				"currencyIdfk",
				"party",
				"iconIdfk",
				"img",
				"reminder",
				"isExcludedFromTotalNum",
				"sup1Num",
				"sup2Num",
				"sup3Num",
				"sup1Text",
				"sup2Text",
				"sup3Text",
				"createDate",
				"modifyDate"
				};
        // The id is passed as a bound argument, so idpk is compared as the text of the number.
        Cursor cursor = db.query("account",	// Which table to query  
            columns,													// The columns to return
            "idpk"+"=?",  						// The columns for the WHERE clause  
            new String[]{String.valueOf(idpk)}, 						// The values for the WHERE clause 
            null, 														// don't group the rows 
            null, 														// don't filter by row groups
            null,														// order
            null);														// limit
      
        if (cursor != null)
        {
        	// An empty result closes both handles and returns null, so callers must check for
        	// null.
        	if (cursor.moveToFirst()==false)
            {
				cursor.close();
				db.close();

				return null;
            }
     	
            int i;
            
            i = cursor.getColumnIndex("idpk");
    		String s1 = cursor.getString(i);
    		// Reads the id as text and parses it, which works because idpk is an INTEGER primary
    		// key and never NULL.
    		int id = Integer.parseInt(s1);
    		
    		i = cursor.getColumnIndex("name");
    		String name = cursor.getString(i);
    		
    		i = cursor.getColumnIndex("description");
    		String description = cursor.getString(i);
    		
    		i = cursor.getColumnIndex("memo");
    		String memo = cursor.getString(i);
    		
    		i = cursor.getColumnIndex("intialBalanceNum");
    		String s = cursor.getString(i);
    		// Numeric columns are parsed from text with Long.parseLong, so a NULL in any of them
    		// throws NumberFormatException out of this method. Rows written by insertAccount or
    		// updateAccount have every column set, given non-null fields.
    		long intialBalanceNum = Long.parseLong(s);
    		
    		i = cursor.getColumnIndex("currencyIdfk");
    		s = cursor.getString(i);
    		long currencyIdfk = Long.parseLong(s);
    		
    		i = cursor.getColumnIndex("party");
    		String party = cursor.getString(i);
    		
    		i = cursor.getColumnIndex("iconIdfk");
    		s = cursor.getString(i);
    		long iconIdfk = Long.parseLong(s);
    		
    		i = cursor.getColumnIndex("img");
    		String img = cursor.getString(i);
    		
    		i = cursor.getColumnIndex("reminder");
    		String reminder = cursor.getString(i);
    		
    		i = cursor.getColumnIndex("isExcludedFromTotalNum");
    		s = cursor.getString(i);
    		long isExcludedFromTotalNum = Long.parseLong(s);
    		
    		i = cursor.getColumnIndex("sup1Num");
    		s = cursor.getString(i);
    		long sup1Num = Long.parseLong(s);
    		
    		i = cursor.getColumnIndex("sup2Num");
    		s = cursor.getString(i);
    		long sup2Num = Long.parseLong(s);
    		
    		i = cursor.getColumnIndex("sup3Num");
    		s = cursor.getString(i);
    		long sup3Num = Long.parseLong(s);
    		
    		i = cursor.getColumnIndex("sup1Text");
    		String sup1Text = cursor.getString(i);
    		
    		i = cursor.getColumnIndex("sup2Text");
    		String sup2Text = cursor.getString(i);
    		
    		i = cursor.getColumnIndex("sup3Text");
    		String sup3Text = cursor.getString(i);
    		
    		i = cursor.getColumnIndex("createDate");
    		String createDate = cursor.getString(i);
    		
    		i = cursor.getColumnIndex("modifyDate");
    		String modifyDate = cursor.getString(i);
    		
    		// Fields are passed by position, so the argument order must match the order the
    		// Account constructor expects.
    		Account a = new Account( 
    				id, 
    				name, 
    				description, 
    				memo, 
    				intialBalanceNum, 
    				currencyIdfk, 
    				party, iconIdfk, img, reminder, isExcludedFromTotalNum, sup1Num, sup2Num, sup3Num, sup1Text, sup2Text, sup3Text, createDate, modifyDate
    				);
    		cursor.close();
    		db.close();
    		return a;
        }
        else
        {
    		db.close();
        	return null;
        } 
    }
        
    /**
     * Returns the sum of amountNum over rows that match calendarCondition and the chosen
     * transaction type. expenseFlag true sums type 0 (expenses), false sums type 1 (income). For
     * example, three matching expense rows of 150, 200 and -50 give 300.
     */
    public long getBalance(String calendarCondition, boolean expenseFlag)
	{
		// calendarCondition is pasted into the SQL as text, so the caller must pass a complete SQL
		// boolean expression over moneytransaction columns, such as a recordDate BETWEEN range
		// with quoted dates.
		String selectQuery = "SELECT sum(amountNum) as "+"balanceCent"+" FROM moneytransaction WHERE "+calendarCondition+" ";
		
		String expenseTypeCondition = "";
		if (expenseFlag)
		{
			// The leading AND joins this filter to the caller's condition, so calendarCondition
			// must not end with a dangling operator.
			expenseTypeCondition = " AND transactionTypeIdfk = 0 ";
		}
		else
		{
			expenseTypeCondition = " AND transactionTypeIdfk = 1 ";
		}
		selectQuery += expenseTypeCondition;
				
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		long balanceCent = 0;
		
		if (cursor != null)
		{
			// An aggregate query always returns one row, so an empty result here would need an
			// unusual cursor; it returns 0 like the other empty cases.
			if (cursor.moveToFirst()==false) 
			{
				cursor.close();
				db.close();
				return 0;
			}
				
			if (cursor.getCount()==0) 
			{
				cursor.close();
				db.close();	
				return 0;  
			} 
			
			try
			{
				// With no matching rows, sum() yields NULL, getString returns null and
				// Long.parseLong throws NumberFormatException. The empty catch then leaves
				// balanceCent at 0, so no matches give 0.
				balanceCent = Long.parseLong(cursor.getString(0));
			}
			catch (NumberFormatException e)
			{
				
			}
			cursor.close();
			db.close();
				
			return balanceCent;
		}
		else
		{
			db.close();
			return 0;
		}
	}
	
    
	/**
	 * Same sum as getBalance, with an extra upper bound: only rows dated up to the end of the day
	 * in dateUtil are counted.
	 */
	public long getBalanceUntil(String calendarCondition, boolean expenseFlag, Calendar dateUtil)
	{
		String selectQuery = "SELECT sum(amountNum) as "+"balanceCent"+" FROM moneytransaction WHERE "+calendarCondition+" ";
		
		// Locale.US keeps the digits ASCII so that the text comparison with stored recordDate
		// values lines up.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String sqlDateEnd = simpleDateFormat.format(dateUtil.getTime());
		// The bound is inclusive to the end of that day. For a day D, a recordDate of D at
		// 23:59:59 is counted and any time on the next day is not, because the strings compare
		// character by character.
		String endDate = " recordDate <= '" + sqlDateEnd + " 23:59:59'";
		
		String expenseTypeCondition = "";
		if (expenseFlag)
		{
			expenseTypeCondition = " AND transactionTypeIdfk = 0 ";
		}
		else
		{
			expenseTypeCondition = " AND transactionTypeIdfk = 1 ";
		}
		selectQuery += expenseTypeCondition;
		
		// Appended after the type filter, so the full WHERE is the caller's condition AND the type
		// AND the date bound.
		selectQuery += " AND " + endDate;
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		long balanceCent = 0;
		
		if (cursor != null)
		{
			if (cursor.moveToFirst()==false) 
			{
				cursor.close();
				db.close();
				return 0;
			}
				
			if (cursor.getCount()==0) 
			{
				cursor.close();
				db.close();	
				return 0;  
			} 
			
			try
			{
				balanceCent = Long.parseLong(cursor.getString(0));
			}
			catch (NumberFormatException e)
			{
				
			}
			cursor.close();
			db.close();
				
			return balanceCent;
		}
		else
		{
			db.close();
			return 0;
		}
	}
	
    /**
     * Returns every account in table order; an empty table gives an empty list, never null.
     */
    public List<Account> getAllAccounts()
    {
    	// Select All Query
        String selectQuery = "SELECT * FROM account";
     
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);	
     
        List<Account> listData = new ArrayList<Account>();
        
        // moveToFirst returns false on an empty result, which skips the loop and leaves the list
        // empty.
        if (cursor.moveToFirst()) 
        {
            do{
            	int i = cursor.getColumnIndex("idpk");
            	String s1 = cursor.getString(i);
            	int idpk = Integer.parseInt(s1);
            	
            	i = cursor.getColumnIndex("name");
            	String name = cursor.getString(i);
            	i = cursor.getColumnIndex("description");
            	String description = cursor.getString(i);
            	i = cursor.getColumnIndex("memo");
            	String memo = cursor.getString(i);
            	
            	i = cursor.getColumnIndex("intialBalanceNum");
        		s1 = cursor.getString(i);
        		// Like getAccount, a NULL numeric column makes Long.parseLong throw, which ends
        		// the whole list read.
        		long intialBalanceNum = Long.parseLong(s1);
        		
        		i = cursor.getColumnIndex("currencyIdfk");
        		s1 = cursor.getString(i);
        		long currencyIdfk = Long.parseLong(s1);
        		
        		i = cursor.getColumnIndex("party");
        		String party = cursor.getString(i);
            	
            	i = cursor.getColumnIndex("iconIdfk");
        		s1 = cursor.getString(i);
        		long iconIdfk = Long.parseLong(s1);
        		
        		i = cursor.getColumnIndex("img");
            	String img = cursor.getString(i);
            	
            	i = cursor.getColumnIndex("reminder");
            	String reminder = cursor.getString(i);
            	
            	i = cursor.getColumnIndex("isExcludedFromTotalNum");
        		s1 = cursor.getString(i);
        		long isExcludedFromTotalNum  = Long.parseLong(s1);
        		
        		i = cursor.getColumnIndex("sup1Num");
        		s1 = cursor.getString(i);
        		long sup1Num = Long.parseLong(s1);
        		
        		i = cursor.getColumnIndex("sup2Num");
        		s1 = cursor.getString(i);
        		long sup2Num = Long.parseLong(s1);
        		
        		i = cursor.getColumnIndex("sup3Num");
        		s1 = cursor.getString(i);
        		long sup3Num = Long.parseLong(s1);
        		
        		i = cursor.getColumnIndex("sup1Text");
            	String sup1Text = cursor.getString(i);
            	i = cursor.getColumnIndex("sup2Text");
            	String sup2Text = cursor.getString(i);
            	i = cursor.getColumnIndex("sup3Text");
            	String sup3Text = cursor.getString(i);
            	
            	i = cursor.getColumnIndex("createDate");
            	String createDate = cursor.getString(i);
            	i = cursor.getColumnIndex("modifyDate");
            	String modifyDate = cursor.getString(i);
            	
            	// Fields are filled with the crossed pairing insertAccount uses (description
            	// column into note, memo into description), so values come back in the fields they
            	// were written from. createDate and modifyDate are read but not copied into the
            	// Account.
            	Account c = new Account();
            	c.id = idpk; 	
            	c.name = name; 	
            	c.note = description; 	
            	c.description = memo; 	
            	c.extraNum1 = intialBalanceNum; 	
            	c.currencyId = currencyIdfk;
            	c.extraText1 = party;
            	c.extraNum2 = iconIdfk; 	
            	c.extraText2 = img; 	
            	c.extraText3 = reminder; 	
            	// The isExcludedFromTotalNum column goes back into includeInTotal, the field
            	// insertAccount wrote it from.
            	c.includeInTotal = isExcludedFromTotalNum;
            	c.mainAccount = sup1Num; 	
            	c.dayBudget = sup2Num; 	
            	c.monthBudget = sup3Num; 	
            	c.extraText4 = sup1Text; 	
            	c.extraText5 = sup2Text; 	
            	c.extraText6 = sup3Text; 	
            	
            	listData.add(c);
            }while (cursor.moveToNext());
        }
         
        cursor.close();
        db.close(); 
        return listData;
    }
	
    /**
     * Returns every currency row in table order, without sorting by orderNum; an empty table gives
     * an empty list.
     */
    public List<Currency2> getAllCurrencies()
    {
    	// Select All Query
        String selectQuery = "SELECT * FROM currency";
     
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);	
     
        List<Currency2> listData = new ArrayList<Currency2>();
        
        if (cursor.moveToFirst()) 
        {
        	do
        	{
        		int i = cursor.getColumnIndex("idpk");
        		String s1 = cursor.getString(i);
        		int idpk = Integer.parseInt(s1);
        		
        		i = cursor.getColumnIndex("name");
            	String name = cursor.getString(i);
            	i = cursor.getColumnIndex("isMainCurrencyNum");
        		s1 = cursor.getString(i);
        		long isMainCurrencyNum = Long.parseLong(s1);
        		
        		i = cursor.getColumnIndex("decimalPlaceNum");
        		s1 = cursor.getString(i);
        		long decimalPlaceNum  = Long.parseLong(s1);
        		
        		i = cursor.getColumnIndex("currencyFormat");
        		String currencyFormat  = cursor.getString(i);
        		
        		i = cursor.getColumnIndex("symbol");
            	String symbol = cursor.getString(i);
            	i = cursor.getColumnIndex("orderNum");
        		s1 = cursor.getString(i);
        		long orderNum = Long.parseLong(s1);
            	
            	i = cursor.getColumnIndex("description");
            	String description = cursor.getString(i);
            	i = cursor.getColumnIndex("iconIdfk");
        		s1 = cursor.getString(i);
        		long iconIdfk = Long.parseLong(s1);
        		
        		i = cursor.getColumnIndex("exrate");
        		String exrate = cursor.getString(i);
        		i = cursor.getColumnIndex("modifyDate");
        		String modifyDate = cursor.getString(i);
        		
        		// modifyDate is read above but not copied into the Currency2.
        		Currency2 c = new Currency2();
        		c.id = idpk;
        		c.name = name;
        		c.isMainCurrency = isMainCurrencyNum;
        		c.decimalPlaces = decimalPlaceNum;
        		c.currencyFormat = currencyFormat;
        		c.symbol = symbol;
        		c.orderNum = orderNum;
        		c.description = description;
    			c.iconId = iconIdfk;		
        		c.exrate = exrate;
            	
            	listData.add(c);
        	}while (cursor.moveToNext());
        }
         
        cursor.close();
        db.close(); 
        return listData;
    }
    
    /**
     * Returns the transactions of one account whose recordDate falls within the given calendar
     * year, oldest first.
     */
    public List<Transaction> getTransactionsByAccountAndYear(int accountIdfk, int year)
    {
    	// Only year, month and day are set; the time of day is left at now, which does not matter
    	// because only the date part is formatted below.
    	Calendar startDate = Calendar.getInstance();
		startDate.set(Calendar.YEAR, year);
		startDate.set(Calendar.MONTH, 0);
		startDate.set(Calendar.DAY_OF_MONTH, 1);
		
		Calendar endDate = Calendar.getInstance();
		endDate.set(Calendar.YEAR, year);
		endDate.set(Calendar.MONTH, 11);
		// December has 31 days, so setting day 31 of month 11 gives the last day of the year
		// without rolling over.
		endDate.set(Calendar.DAY_OF_MONTH, 31);
		
		// Locale.US gives ASCII digits that match the stored text format, so the BETWEEN
		// comparison works.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String sqlDateStart = simpleDateFormat.format(startDate.getTime());
		String sqlDateEnd = simpleDateFormat.format(endDate.getTime());
		
		final String beginDate = "'" + sqlDateStart + " 00:00:00'";
		String finishDate = "'" + sqlDateEnd + " 23:59:59'";

		// The range runs from midnight of January 1 through 23:59:59 of December 31, inclusive at
		// both ends, compared as text. Any recordDate stored in "yyyy-MM-dd HH:mm:ss" form sorts
		// in the same order as its time, so the text range equals the time range.
		String dateStmt = " recordDate BETWEEN " + beginDate + " AND " + finishDate + " ";
			
    	List<Transaction> listData = new ArrayList<Transaction>();
    	
    	// accountIdfk is an int, so joining it into the SQL text always gives a plain number; the
    	// dates are quoted literals inside dateStmt.
    	String selectQuery = "SELECT * FROM moneytransaction WHERE accountIdfk = "+accountIdfk+" AND "+dateStmt+" ORDER BY "+"recordDate"+" ASC";
    	SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);	
        
        int i;
        String s1;
        int idpk;
        String name;
        String description;
        String memo;
        long amountNum;
        String currency;
        String party;
        long iconIdfk;
        long typeIdfk;
        long transactionTypeIdfk;
        long accountId;
        String img;
        String reminder;
        long sup1Num;
        long sup2Num;
        long sup3Num;
        String sup1Text;
        String sup2Text;
        String sup3Text;
        String recordDate;
        String createDate;
        String modifyDate;
        
        // An account with no transactions in that year skips the loop and returns an empty list.
        if (cursor.moveToFirst()) 
        {
        	do{
        		i = cursor.getColumnIndex("idpk");
        		s1 = cursor.getString(i);
        		idpk = Integer.parseInt(s1);
        		
        		i = cursor.getColumnIndex("name");
            	name = cursor.getString(i);
            	
            	i = cursor.getColumnIndex("description");
            	description = cursor.getString(i);
            	
            	i = cursor.getColumnIndex("memo");
            	memo = cursor.getString(i);
            	
            	i = cursor.getColumnIndex("amountNum");
        		s1 = cursor.getString(i);
        		// amountNum, iconIdfk, typeIdfk, transactionTypeIdfk, accountIdfk and the sup
        		// numbers must all be non-null, or Long.parseLong throws; transactionValues writes
        		// all of them.
        		amountNum = Long.parseLong(s1);
        		
        		i = cursor.getColumnIndex("currency");
        		currency = cursor.getString(i);
        		
        		i = cursor.getColumnIndex("party");
            	party = cursor.getString(i);
            	
            	i = cursor.getColumnIndex("iconIdfk");
        		s1 = cursor.getString(i);
        		iconIdfk = Long.parseLong(s1);
        		
        		i = cursor.getColumnIndex("typeIdfk");
        		s1 = cursor.getString(i);
        		typeIdfk = Long.parseLong(s1);
        		
        		i = cursor.getColumnIndex("transactionTypeIdfk");
        		s1 = cursor.getString(i);
        		transactionTypeIdfk = Long.parseLong(s1);
        		
        		i = cursor.getColumnIndex("accountIdfk");
        		s1 = cursor.getString(i);
        		accountId = Long.parseLong(s1);
        		
        		i = cursor.getColumnIndex("img");
            	img = cursor.getString(i);
            	
            	i = cursor.getColumnIndex("reminder");
            	reminder = cursor.getString(i);
            	
        		i = cursor.getColumnIndex("sup1Num");
        		s1 = cursor.getString(i);
        		sup1Num  = Long.parseLong(s1);
        		
        		i = cursor.getColumnIndex("sup2Num");
        		s1 = cursor.getString(i);
        		sup2Num = Long.parseLong(s1);
        		
        		i = cursor.getColumnIndex("sup3Num");
        		s1 = cursor.getString(i);
        		sup3Num = Long.parseLong(s1);
        		
        		i = cursor.getColumnIndex("sup1Text");
            	sup1Text = cursor.getString(i);
            	i = cursor.getColumnIndex("sup2Text");
            	sup2Text = cursor.getString(i);
            	i = cursor.getColumnIndex("sup3Text");
            	sup3Text = cursor.getString(i);
            	
            	i = cursor.getColumnIndex("recordDate");
            	recordDate = cursor.getString(i);
            	
            	i = cursor.getColumnIndex("createDate");
            	createDate = cursor.getString(i);
            	
            	i = cursor.getColumnIndex("modifyDate");
            	modifyDate = cursor.getString(i);
            	
            	// The description column goes to description and memo to note, the same pairing
            	// transactionValues writes, so a transaction round-trips unchanged. createDate and
            	// modifyDate are read but not set on the result.
            	Transaction c = new Transaction();
            	c.id =  idpk; 
            	c.name =  name; 
            	c.description =  description; 
            	c.note =  memo; 
            	c.amount =  amountNum; 
            	c.currency =  currency; 
            	c.party =  party; 
            	c.iconId =  iconIdfk; 
            	c.categoryId =  typeIdfk; 
            	c.type =  transactionTypeIdfk; 
            	c.accountId =  accountId; 
            	c.img =  img; 
            	c.reminder =  reminder; 
            	c.sup1Num =  sup1Num; 
            	c.sup2Num =  sup2Num; 
            	c.sup3Num =  sup3Num; 
            	c.sup1Text =  sup1Text; 
            	c.sup2Text =  sup2Text; 
            	c.sup3Text =  sup3Text; 
            	c.date =  recordDate; 
            	listData.add(c);  
            }while (cursor.moveToNext());
        }
         
        cursor.close();
        db.close(); 
        return listData;

    }
    
	/**
	 * Returns transactions dated from the start of beginDate's day to the end of finishDate's day,
	 * oldest first, narrowed by an optional extra SQL condition.
	 */
	public List<Transaction> getTransactionsBetween(Calendar beginDate, Calendar finishDate, String selectQuery_Condition)
	{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String sqlDateStart = simpleDateFormat.format(beginDate.getTime());
		String sqlDateEnd = simpleDateFormat.format(finishDate.getTime());
		
		String[] columns = {"idpk",
				"name",
				"description",
				"memo",
				"amountNum",
				"currency",
				"party",
				"iconIdfk",
				"typeIdfk",
				"transactionTypeIdfk",
				"accountIdfk",
				"img",
				"reminder",
				"sup1Num",
				"sup2Num",
				"sup3Num",
				"sup1Text",
				"sup2Text",
				"sup3Text",
				"recordDate",
				"createDate",
				"modifyDate"
				};
		
		String extraCondition = "";
		
		// A null or empty condition adds nothing; otherwise it is joined with AND, so it must be a
		// complete SQL expression, for example "accountIdfk = 3".
		if (selectQuery_Condition!=null && !selectQuery_Condition.equals(""))
		{
			extraCondition = " AND " + selectQuery_Condition;
		}
		
		SQLiteDatabase db = this.getReadableDatabase();
		// The dates are bound as arguments rather than pasted in, and the bounds cover whole days:
		// 00:00:00 on the first day through 23:59:59 on the last.
		final String beginDateText = sqlDateStart + " 00:00:00";
		final String finishDateText = sqlDateEnd + " 23:59:59";
		// If finishDate's day is before beginDate's day, BETWEEN matches nothing and the list is
		// empty.
		Cursor cursor = db.query("moneytransaction",	// Which table to query  
	            columns													// The columns to return
	            ," recordDate BETWEEN ? AND ? "+(extraCondition)	,  						// The columns for the WHERE clause  
	            new String[]{beginDateText, finishDateText},
	            null, 														// don't group the rows 
	            null, 														// don't filter by row groups
	            "recordDate"+" ASC",
	            null);			
	      
	 
		List<Transaction> listData = new ArrayList<Transaction>();
		
		if (cursor.moveToFirst()) 
		{
		    do{
		    	int i = cursor.getColumnIndex("idpk");
		    	String s1 = cursor.getString(i);
		    	int idpk = Integer.parseInt(s1);
		    	
		    	i = cursor.getColumnIndex("name");
		    	String name = cursor.getString(i);
		    	
		    	i = cursor.getColumnIndex("description");
		    	String transactionDescription = cursor.getString(i);
		    	
		    	i = cursor.getColumnIndex("memo");
		    	String memo = cursor.getString(i);
		    	
		    	i = cursor.getColumnIndex("amountNum");
				s1 = cursor.getString(i);
				long amountNum = Long.parseLong(s1);
				
				i = cursor.getColumnIndex("currency");
				String currency = cursor.getString(i);
				
				i = cursor.getColumnIndex("party");
		    	String party = cursor.getString(i);
				
		    	i = cursor.getColumnIndex("iconIdfk");
				s1 = cursor.getString(i);
				long iconIdfk = Long.parseLong(s1);
				
				i = cursor.getColumnIndex("typeIdfk");
				s1 = cursor.getString(i);
				long typeIdfk = Long.parseLong(s1);
				
				i = cursor.getColumnIndex("transactionTypeIdfk");
				s1 = cursor.getString(i);
				long transactionTypeIdfk = Long.parseLong(s1);
				
				i = cursor.getColumnIndex("accountIdfk");
				s1 = cursor.getString(i);
				long accountIdfk = Long.parseLong(s1);
				
				i = cursor.getColumnIndex("img");
		    	String img = cursor.getString(i);
		    	
		    	i = cursor.getColumnIndex("reminder");
		    	String reminder = cursor.getString(i);
		    	
				i = cursor.getColumnIndex("sup1Num");
				s1 = cursor.getString(i);
				long sup1Num = Long.parseLong(s1);
				
				i = cursor.getColumnIndex("sup2Num");
				s1 = cursor.getString(i);
				long sup2Num = Long.parseLong(s1);
				
				i = cursor.getColumnIndex("sup3Num");
				s1 = cursor.getString(i);
				long sup3Num = Long.parseLong(s1);
				
				i = cursor.getColumnIndex("sup1Text");
		    	String sup1Text = cursor.getString(i);
		    	i = cursor.getColumnIndex("sup2Text");
		    	String sup2Text = cursor.getString(i);
		    	i = cursor.getColumnIndex("sup3Text");
		    	String sup3Text = cursor.getString(i);
		    	
		    	i = cursor.getColumnIndex("recordDate");
		    	String recordDate = cursor.getString(i);
		    	
		    	i = cursor.getColumnIndex("createDate");
		    	String createDate = cursor.getString(i);
		    	i = cursor.getColumnIndex("modifyDate");
		    	String modifyDate = cursor.getString(i);
		    	
		    	Transaction c = new Transaction();
		    	c.id =  idpk; 
		    	c.name =  name; 
		    	c.description =  transactionDescription; 
		    	c.note =  memo; 
		    	c.amount =  amountNum; 
		    	c.currency =  currency; 
		    	c.party =  party; 
		    	c.iconId =  iconIdfk; 
		    	c.categoryId =  typeIdfk; 
		    	c.type =  transactionTypeIdfk; 
		    	c.accountId =  accountIdfk; 
		    	c.img =  img; 
		    	c.reminder =  reminder; 
		    	c.sup1Num =  sup1Num; 
		    	c.sup2Num =  sup2Num; 
		    	c.sup3Num =  sup3Num; 
		    	c.sup1Text =  sup1Text; 
		    	c.sup2Text =  sup2Text; 
		    	c.sup3Text =  sup3Text; 
		    	c.date =  recordDate; 
		    	listData.add(c);  
		    }while (cursor.moveToNext());
		}
		 
		cursor.close();   // close the cursor
		db.close(); 
		return listData;
	}
    
	/**
	 * Same date range query as getTransactionsBetween, limited to the current default account.
	 */
	public List<Transaction> getTransactionsBetweenInDefaultAccount(Calendar beginDate, Calendar finishDate)
	{
		// Needs a default account; if getDefaultAccount returns null, reading account.id throws
		// NullPointerException.
		Account account = this.getDefaultAccount();
		// The IN list holds one id, so it matches only that account's rows.
		final String selectQuery_Condition = " accountIdfk IN (" + account.id + ")";
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String sqlDateStart = simpleDateFormat.format(beginDate.getTime());
		String sqlDateEnd = simpleDateFormat.format(finishDate.getTime());
		
		//---------------------------------
		String[] columns = {"idpk",
				"name",
				"description",
				"memo",
				"amountNum",
				"currency",
				"party",
				"iconIdfk",
				"typeIdfk",
				"transactionTypeIdfk",
				"accountIdfk",
				"img",
				"reminder",
				"sup1Num",
				"sup2Num",
				"sup3Num",
				"sup1Text",
				"sup2Text",
				"sup3Text",
				"recordDate",
				"createDate",
				"modifyDate"
				};
		
		SQLiteDatabase db = this.getReadableDatabase();
		final String beginDateText = sqlDateStart + " 00:00:00";
		final String finishDateText = sqlDateEnd + " 23:59:59";
		// The account filter is joined after the two bound dates, so the ? placeholders still line
		// up with beginDateText and finishDateText.
		Cursor cursor = db.query("moneytransaction",	// Which table to query  
	            columns													// The columns to return
	            ," recordDate BETWEEN ? AND ?  AND "+(selectQuery_Condition)	,  						// The columns for the WHERE clause  
	            new String[]{beginDateText, finishDateText},
	            null, 														// don't group the rows 
	            null, 														// don't filter by row groups
	            "recordDate"+" ASC",
	            null);			
	      
	 
		List<Transaction> listData = new ArrayList<Transaction>();
		
		if (cursor.moveToFirst()) 
		{
		    do{
		    	int i = cursor.getColumnIndex("idpk");
		    	String s1 = cursor.getString(i);
		    	int idpk = Integer.parseInt(s1);
		    	
		    	i = cursor.getColumnIndex("name");
		    	String name = cursor.getString(i);
		    	
		    	i = cursor.getColumnIndex("description");
		    	String transactionDescription = cursor.getString(i);
		    	
		    	i = cursor.getColumnIndex("memo");
		    	String memo = cursor.getString(i);
		    	
		    	i = cursor.getColumnIndex("amountNum");
				s1 = cursor.getString(i);
				long amountNum = Long.parseLong(s1);
				
				i = cursor.getColumnIndex("currency");
				String currency = cursor.getString(i);
				
				i = cursor.getColumnIndex("party");
		    	String party = cursor.getString(i);
				
		    	i = cursor.getColumnIndex("iconIdfk");
				s1 = cursor.getString(i);
				long iconIdfk = Long.parseLong(s1);
				
				i = cursor.getColumnIndex("typeIdfk");
				s1 = cursor.getString(i);
				long typeIdfk = Long.parseLong(s1);
				
				i = cursor.getColumnIndex("transactionTypeIdfk");
				s1 = cursor.getString(i);
				long transactionTypeIdfk = Long.parseLong(s1);
				
				i = cursor.getColumnIndex("accountIdfk");
				s1 = cursor.getString(i);
				long accountIdfk = Long.parseLong(s1);
				
				i = cursor.getColumnIndex("img");
		    	String img = cursor.getString(i);
		    	
		    	i = cursor.getColumnIndex("reminder");
		    	String reminder = cursor.getString(i);
		    	
				i = cursor.getColumnIndex("sup1Num");
				s1 = cursor.getString(i);
				long sup1Num = Long.parseLong(s1);
				
				i = cursor.getColumnIndex("sup2Num");
				s1 = cursor.getString(i);
				long sup2Num = Long.parseLong(s1);
				
				i = cursor.getColumnIndex("sup3Num");
				s1 = cursor.getString(i);
				long sup3Num = Long.parseLong(s1);
				
				i = cursor.getColumnIndex("sup1Text");
		    	String sup1Text = cursor.getString(i);
		    	i = cursor.getColumnIndex("sup2Text");
		    	String sup2Text = cursor.getString(i);
		    	i = cursor.getColumnIndex("sup3Text");
		    	String sup3Text = cursor.getString(i);
		    	
		    	i = cursor.getColumnIndex("recordDate");
		    	String recordDate = cursor.getString(i);
		    	
		    	i = cursor.getColumnIndex("createDate");
		    	String createDate = cursor.getString(i);
		    	i = cursor.getColumnIndex("modifyDate");
		    	String modifyDate = cursor.getString(i);
		    	
		    	Transaction c = new Transaction();
		    	c.id =  idpk; 
		    	c.name =  name; 
		    	c.description =  transactionDescription; 
		    	c.note =  memo; 
		    	c.amount =  amountNum; 
		    	c.currency =  currency; 
		    	c.party =  party; 
		    	c.iconId =  iconIdfk; 
		    	c.categoryId =  typeIdfk; 
		    	c.type =  transactionTypeIdfk; 
		    	c.accountId =  accountIdfk; 
		    	c.img =  img; 
		    	c.reminder =  reminder; 
		    	c.sup1Num =  sup1Num; 
		    	c.sup2Num =  sup2Num; 
		    	c.sup3Num =  sup3Num; 
		    	c.sup1Text =  sup1Text; 
		    	c.sup2Text =  sup2Text; 
		    	c.sup3Text =  sup3Text; 
		    	c.date =  recordDate; 
		    	listData.add(c);  
		    }while (cursor.moveToNext());
		}
		 
		cursor.close();   // close the cursor
		db.close(); 
		
		return listData;
	}
	
    /**
     * Loads every transaction, oldest recordDate first; the whole table goes into memory at once.
     */
    public List<Transaction> getAllTransactions()
    {
    	// Select All Query
        String selectQuery = "SELECT * FROM moneytransaction ORDER BY " + "recordDate" + " ASC";
     
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);	
     
        List<Transaction> listData = new ArrayList<Transaction>();
        
        // An empty table skips the loop and returns an empty list.
        if (cursor.moveToFirst()) 
        {
            do{
            	int i = cursor.getColumnIndex("idpk");
            	String s1 = cursor.getString(i);
            	int idpk = Integer.parseInt(s1);
            	
            	i = cursor.getColumnIndex("name");
            	String name = cursor.getString(i);
            	
            	i = cursor.getColumnIndex("description");
            	String transactionDescription = cursor.getString(i);
            	
            	i = cursor.getColumnIndex("memo");
            	String memo = cursor.getString(i);
            	
            	i = cursor.getColumnIndex("amountNum");
        		s1 = cursor.getString(i);
        		long amountNum = Long.parseLong(s1);
        		
        		i = cursor.getColumnIndex("currency");
        		String currency = cursor.getString(i);
        		
        		i = cursor.getColumnIndex("party");
            	String party = cursor.getString(i);
            	
            	i = cursor.getColumnIndex("iconIdfk");
        		s1 = cursor.getString(i);
        		long iconIdfk = Long.parseLong(s1);
        		
        		i = cursor.getColumnIndex("typeIdfk");
        		s1 = cursor.getString(i);
        		long typeIdfk = Long.parseLong(s1);
        		
        		i = cursor.getColumnIndex("transactionTypeIdfk");
        		s1 = cursor.getString(i);
        		long transactionTypeIdfk = Long.parseLong(s1);
        		
        		i = cursor.getColumnIndex("accountIdfk");
        		s1 = cursor.getString(i);
        		long accountIdfk = Long.parseLong(s1);
        		
        		i = cursor.getColumnIndex("img");
            	String img = cursor.getString(i);
            	
            	i = cursor.getColumnIndex("reminder");
            	String reminder = cursor.getString(i);
            	
        		i = cursor.getColumnIndex("sup1Num");
        		s1 = cursor.getString(i);
        		long sup1Num = Long.parseLong(s1);
        		
        		i = cursor.getColumnIndex("sup2Num");
        		s1 = cursor.getString(i);
        		long sup2Num = Long.parseLong(s1);
        		
        		i = cursor.getColumnIndex("sup3Num");
        		s1 = cursor.getString(i);
        		long sup3Num = Long.parseLong(s1);
        		
        		i = cursor.getColumnIndex("sup1Text");
            	String sup1Text = cursor.getString(i);
            	i = cursor.getColumnIndex("sup2Text");
            	String sup2Text = cursor.getString(i);
            	i = cursor.getColumnIndex("sup3Text");
            	String sup3Text = cursor.getString(i);
            	
            	i = cursor.getColumnIndex("recordDate");
            	String recordDate = cursor.getString(i);
            	
            	i = cursor.getColumnIndex("createDate");
            	String createDate = cursor.getString(i);
            	
            	i = cursor.getColumnIndex("modifyDate");
            	String modifyDate = cursor.getString(i);
            	
            	Transaction c = new Transaction();
            	c.id =  idpk; 
            	c.name =  name; 
            	c.description =  transactionDescription; 
            	c.note =  memo; 
            	c.amount =  amountNum; 
            	c.currency =  currency; 
            	c.party =  party; 
            	c.iconId =  iconIdfk; 
            	c.categoryId =  typeIdfk; 
            	c.type =  transactionTypeIdfk; 
            	c.accountId =  accountIdfk; 
            	c.img =  img; 
            	c.reminder =  reminder; 
            	c.sup1Num =  sup1Num; 
            	c.sup2Num =  sup2Num; 
            	c.sup3Num =  sup3Num; 
            	c.sup1Text =  sup1Text; 
            	c.sup2Text =  sup2Text; 
            	c.sup3Text =  sup3Text; 
            	c.date =  recordDate; 
            	listData.add(c);
            }while (cursor.moveToNext());
        }
         
        cursor.close();
        db.close(); 
        return listData;
    }
	
	
   
	//------------------------------------------------------------------ 
    @Override  
    public void onCreate(SQLiteDatabase db) 
    {  
    	// Runs once, when the "money" file has no tables yet. populateDefaults is not called here,
    	// so a new database stays empty until a caller seeds it.
    	Log.d(TAG, "Creating DB...");
		
		// Amounts and ids are INTEGER and dates are TIMESTAMP, which SQLite stores as given, so
		// the text written by dateFormat or Transaction.date is what the queries compare.
		// createDate defaults to CURRENT_TIMESTAMP only when an insert omits it; every insert in
		// this class sets it.
		db.execSQL("CREATE TABLE moneytransaction (idpk INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, description TEXT, memo TEXT, amountNum INTEGER, currency TEXT, party TEXT, iconIdfk INTEGER, typeIdfk INTEGER, transactionTypeIdfk INTEGER, accountIdfk INTEGER, img TEXT, reminder TEXT, sup1Num INTEGER, sup2Num INTEGER, sup3Num INTEGER, sup1Text TEXT, sup2Text TEXT, sup3Text TEXT, recordDate TIMESTAMP, createDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP, modifyDate TIMESTAMP );");
		// The sup1Num column marks the default account (1), and the other sup and reminder columns
		// hold the extra Account fields.
		db.execSQL("CREATE TABLE account (idpk INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, description TEXT, memo TEXT, intialBalanceNum INTEGER, currencyIdfk INTEGER, party TEXT, iconIdfk INTEGER, img TEXT, reminder TEXT, isExcludedFromTotalNum INTEGER, sup1Num INTEGER, sup2Num INTEGER, sup3Num INTEGER, sup1Text TEXT, sup2Text TEXT, sup3Text TEXT, createDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP, modifyDate TIMESTAMP );");
		// The currency table has no createDate column, which is why insertCurrency and
		// populateDefaults stamp only modifyDate.
		db.execSQL("CREATE TABLE currency (idpk INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, isMainCurrencyNum INTEGER, decimalPlaceNum INTEGER, currencyFormat TEXT, symbol TEXT, orderNum INTEGER, description TEXT, iconIdfk INTEGER, exrate TEXT, modifyDate TIMESTAMP );");
		// Categories: transactionTypeIdfk 0 is expense and 1 is income, as the seeding and the
		// balance sums use them.
		db.execSQL("CREATE TABLE type (idpk INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, colorFilter TEXT, iconIdfk INTEGER, transactionTypeIdfk INTEGER, orderNum INTEGER, createDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP, modifyDate TIMESTAMP );");
    }
 
	/**
	 * Runs when the version passed to the constructor rises above the stored one. It only logs, so
	 * existing tables and rows stay unchanged.
	 */
	@Override  
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{ 
		Log.d(TAG, "Upgrade DB from v"+oldVersion+" to v"+newVersion);
    }
	
	//---------------------------------------------
	
	public List<Category> getAllCategories()
    {
    	// Select All Query
        String selectQuery = "SELECT * FROM type";
     
        // Returns every category row in table order, expense and income together and not sorted by
        // orderNum; an empty table gives an empty list.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);	
     
        List<Category> listData = new ArrayList<Category>();
        
        if (cursor.moveToFirst()) 
        {
        	do
        	{
        		int i = cursor.getColumnIndex("idpk");
        		String s1 = cursor.getString(i);
        		int idpk = Integer.parseInt(s1);
        		
        		i = cursor.getColumnIndex("name");
        		String name = cursor.getString(i);
        		
        		i = cursor.getColumnIndex("colorFilter");
        		String colorFilter = cursor.getString(i);
        		
        		i = cursor.getColumnIndex("iconIdfk");
        		s1 = cursor.getString(i);
        		// iconIdfk, transactionTypeIdfk and orderNum are parsed as numbers and must not be
        		// NULL; both insert paths set them.
        		long iconIdfk = Long.parseLong(s1);
        		
        		i = cursor.getColumnIndex("transactionTypeIdfk");
        		s1 = cursor.getString(i);
        		long transactionTypeIdfk = Long.parseLong(s1);
        		
        		i = cursor.getColumnIndex("orderNum");
        		s1 = cursor.getString(i);
        		long orderNum  = Long.parseLong(s1);
        		
        		i = cursor.getColumnIndex("createDate");
        		String createDate = cursor.getString(i);
        		
        		i = cursor.getColumnIndex("modifyDate");
        		String modifyDate = cursor.getString(i);
        		
        		Category c = new Category();
        		c.id = idpk; 
        		c.name = name; 
        		c.color = colorFilter; 
        		c.iconId = iconIdfk; 
        		c.transactionTypeId = transactionTypeIdfk; 
        		c.orderNum = orderNum; 
        		c.createDate = createDate; 
        		c.modifyDate = modifyDate; 
            	
            	listData.add(c);
        	}while (cursor.moveToNext());
        }
         
        cursor.close();
        db.close(); 
        return listData;
    }
	
    /**
     * Loads one currency by idpk, or returns null when there is none; populateDefaults relies on
     * ids from getDefaultCurrencyId matching rows here.
     */
    public Currency2 getCurrency(int idpk)
    {
    	SQLiteDatabase db=this.getReadableDatabase();
        String[] columns = {"idpk",
				"name",
				"isMainCurrencyNum",
				"decimalPlaceNum",
				"currencyFormat",
				"symbol",
				"orderNum",
				"description",
				"iconIdfk",
				"exrate",
				"modifyDate"
				};
        Cursor cursor = db.query("currency",	// Which table to query  
            columns,													// The columns to return
            "idpk"+"=?",  						// The columns for the WHERE clause  
            new String[]{String.valueOf(idpk)}, 						// The values for the WHERE clause 
            null, 														// don't group the rows 
            null, 														// don't filter by row groups
            null,														// order
            null);														// limit
      
        if (cursor != null)
        {
        	if (cursor.moveToFirst()==false)
            {
				cursor.close();
				db.close();

				return null;
            }
     	
            int i;
            
            i = cursor.getColumnIndex("idpk");
    		String s1 = cursor.getString(i);
    		int id = Integer.parseInt(s1);
    		
    		i = cursor.getColumnIndex("name");
    		String name = cursor.getString(i);
    		
    		i = cursor.getColumnIndex("isMainCurrencyNum");
    		s1 = cursor.getString(i);
    		long isMainCurrencyNum = Long.parseLong(s1);
    		
    		i = cursor.getColumnIndex("decimalPlaceNum");
    		s1 = cursor.getString(i);
    		long decimalPlaceNum = Long.parseLong(s1);
    		
    		i = cursor.getColumnIndex("currencyFormat");
    		String currencyFormat = cursor.getString(i);
    		
    		i = cursor.getColumnIndex("symbol");
    		String symbol = cursor.getString(i);
    		
    		i = cursor.getColumnIndex("orderNum");
    		s1 = cursor.getString(i);
    		long orderNum = Long.parseLong(s1);
    		
    		i = cursor.getColumnIndex("description");
    		String description = cursor.getString(i);
    		
    		i = cursor.getColumnIndex("iconIdfk");
    		s1 = cursor.getString(i);
    		long iconIdfk = Long.parseLong(s1);
    		
    		i = cursor.getColumnIndex("exrate");
    		String exrate = cursor.getString(i);
    		
    		i = cursor.getColumnIndex("modifyDate");
    		String modifyDate = cursor.getString(i);
    		
    		// Fields are passed by position, so the order must match the Currency2 constructor's
    		// parameters.
    		Currency2 a = new Currency2( 
    				id, 
    				name, 
    				isMainCurrencyNum, 
    				decimalPlaceNum, 
    				currencyFormat, 
    				symbol, orderNum, description, iconIdfk, exrate, modifyDate
    				);
    		cursor.close();
    		db.close();
    		return a;
        }
        else
        {
    		db.close();
        	return null;
        } 
    }
    
    /**
     * Counts currency rows by loading them all and reading the cursor size; 0 means the table has
     * not been seeded.
     */
    public int getCurrencyCount()
    {
    	// Select All Query
        String selectQuery = "SELECT * FROM currency";
     
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);	
     
        int count = cursor.getCount();
        
        cursor.close();
        db.close(); 
        return count;
    }
    
    /**
     * Returns the account whose sup1Num is 1, from the static cache when one is held. The query
     * has no ORDER BY, so when several rows have sup1Num 1 the one SQLite yields first is
     * returned.
     */
    public Account getDefaultAccount()
    {
    	// A cached account is returned without touching the database, so changes made through
    	// other paths stay invisible until the cache is cleared.
    	if (cachedDefaultAccount!=null)
    	{
    		return cachedDefaultAccount;
    	}
    	
	    SQLiteDatabase db=this.getReadableDatabase();
	    
        String[] columns = {"idpk",
    		"name",
    		"description",
    		"memo",
    		"intialBalanceNum",
    		"currencyIdfk",
    		"party",
    		"iconIdfk",
    		"img",
    		"reminder",
    		"isExcludedFromTotalNum",
    		"sup1Num",
    		"sup2Num",
    		"sup3Num",
    		"sup1Text",
    		"sup2Text",
    		"sup3Text",
    		"createDate",
    		"modifyDate"
    		};
        // Filters on the text "1", which matches accounts inserted with mainAccount 1 or marked by
        // setDefaultAccount.
        Cursor cursor = db.query("account",	// Which table to query  
            columns,													// The columns to return
            "sup1Num"+"=?",  						// The columns for the WHERE clause  
            new String[]{String.valueOf(1)}, 						// The values for the WHERE clause 
            null, 														// don't group the rows 
            null, 														// don't filter by row groups
            null,														// order
            null);														// limit
      
        if (cursor != null)
        {
        	if (cursor.moveToFirst()==false)
            {
				cursor.close();
				db.close();
				// A null result is not kept in the cache, so the next call queries the table
				// again.
				cachedDefaultAccount = null;

				return null;
            }
     	
            int i;
            
            i = cursor.getColumnIndex("idpk");
    		String s1 = cursor.getString(i);
    		int id = Integer.parseInt(s1);
    		
    		i = cursor.getColumnIndex("name");
    		String name = cursor.getString(i);
    		
    		i = cursor.getColumnIndex("description");
    		String description = cursor.getString(i);
    		
    		i = cursor.getColumnIndex("memo");
    		String memo = cursor.getString(i);
    		
    		i = cursor.getColumnIndex("intialBalanceNum");
    		String s = cursor.getString(i);
    		long intialBalanceNum = Long.parseLong(s);
    		
    		i = cursor.getColumnIndex("currencyIdfk");
    		s = cursor.getString(i);
    		long currencyIdfk = Long.parseLong(s);
    		
    		i = cursor.getColumnIndex("party");
    		String party = cursor.getString(i);
    		
    		i = cursor.getColumnIndex("iconIdfk");
    		s = cursor.getString(i);
    		long iconIdfk = Long.parseLong(s);
    		
    		i = cursor.getColumnIndex("img");
    		String img = cursor.getString(i);
    		
    		i = cursor.getColumnIndex("reminder");
    		String reminder = cursor.getString(i);
    		
    		i = cursor.getColumnIndex("isExcludedFromTotalNum");
    		s = cursor.getString(i);
    		long isExcludedFromTotalNum = Long.parseLong(s);
    		
    		i = cursor.getColumnIndex("sup1Num");
    		s = cursor.getString(i);
    		long sup1Num = Long.parseLong(s);
    		
    		i = cursor.getColumnIndex("sup2Num");
    		s = cursor.getString(i);
    		long sup2Num = Long.parseLong(s);
    		
    		i = cursor.getColumnIndex("sup3Num");
    		s = cursor.getString(i);
    		long sup3Num = Long.parseLong(s);
    		
    		i = cursor.getColumnIndex("sup1Text");
    		String sup1Text = cursor.getString(i);
    		
    		i = cursor.getColumnIndex("sup2Text");
    		String sup2Text = cursor.getString(i);
    		
    		i = cursor.getColumnIndex("sup3Text");
    		String sup3Text = cursor.getString(i);
    		
    		i = cursor.getColumnIndex("createDate");
    		String createDate = cursor.getString(i);
    		
    		i = cursor.getColumnIndex("modifyDate");
    		String modifyDate = cursor.getString(i);
    		
    		Account c = new Account( 
    				id, 
    				name, 
    				description, 
    				memo, 
    				intialBalanceNum, 
    				currencyIdfk, 
    				party, iconIdfk, img, reminder, isExcludedFromTotalNum, sup1Num, sup2Num, sup3Num, sup1Text, sup2Text, sup3Text, createDate, modifyDate
    				);
    		cursor.close();
    		db.close();
			// Only a found account is cached; later calls return this same object.
			cachedDefaultAccount = c;

    		return c;
        }
        else
        {
    		db.close();
			cachedDefaultAccount = null;
    	
        	return null;
        } 
    }
    
    /**
     * Counts transactions by loading every row and reading the cursor size.
     */
    public int getTransactionCount()
    {
    	// Select All Query
        String selectQuery = "SELECT * FROM moneytransaction";
     
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);	
     
        int count = cursor.getCount();
        
        cursor.close();
        db.close(); 
        return count;
    }
    
    /**
     * Loads one category by idpk, or returns null when there is none.
     */
    public Category getCategory(int idpk)
    {
    	SQLiteDatabase db=this.getReadableDatabase();
        String[] columns = {"idpk",
				"name",
				"colorFilter",
				"iconIdfk",
				"transactionTypeIdfk",
				"orderNum",
				"createDate",
				"modifyDate"
				};
        Cursor cursor = db.query("type",	// Which table to query  
            columns,													// The columns to return
            "idpk"+"=?",  						// The columns for the WHERE clause  
            new String[]{String.valueOf(idpk)}, 						// The values for the WHERE clause 
            null, 														// don't group the rows 
            null, 														// don't filter by row groups
            null,														// order
            null);														// limit
      
        if (cursor != null)
        {
        	if (cursor.moveToFirst()==false)
            {
				cursor.close();
				db.close();

				return null;
            }
     	
            int i;
            
            i = cursor.getColumnIndex("idpk");
    		String s1 = cursor.getString(i);
    		int id = Integer.parseInt(s1);
    		
    		i = cursor.getColumnIndex("name");
    		String name = cursor.getString(i);
    		
    		i = cursor.getColumnIndex("colorFilter");
    		String colorFilter = cursor.getString(i);
    		
    		i = cursor.getColumnIndex("iconIdfk");
    		s1 = cursor.getString(i);
    		long iconIdfk = Long.parseLong(s1);
    		
    		i = cursor.getColumnIndex("transactionTypeIdfk");
    		s1 = cursor.getString(i);
    		long transactionTypeIdfk = Long.parseLong(s1);
    		
    		i = cursor.getColumnIndex("orderNum");
    		s1 = cursor.getString(i);
    		long orderNum = Long.parseLong(s1);
    		
    		i = cursor.getColumnIndex("createDate");
    		String createDate = cursor.getString(i);
    		
    		i = cursor.getColumnIndex("modifyDate");
    		String modifyDate = cursor.getString(i);
    		
    		Category a = new Category( 
    				id, 
    				name, 
    				colorFilter, 
    				iconIdfk, 
    				transactionTypeIdfk, 
    				orderNum, 
    				createDate, 
    				modifyDate
    				);
    		cursor.close();
    		db.close();
    		return a;
        }
        else
        {
    		db.close();
        	return null;
        } 
    }
    
    /**
     * Counts category rows the same way as getCurrencyCount; 0 means no categories have been
     * seeded.
     */
    public int getCategoryCount()
    {
    	// Select All Query
        String selectQuery = "SELECT * FROM type";
     
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);	
     
        int count = cursor.getCount();
        
        cursor.close();
        db.close(); 
        return count;
    }
    
    /**
     * Sets sup1Num to 1 on the given account. Only this row is changed, so any other account that
     * already has sup1Num 1 keeps it.
     */
    public void setDefaultAccount(int idpk)
    {
    	SQLiteDatabase db=this.getWritableDatabase();  
    	// idpk is an int, so joining it into the statement always gives a plain number; an id with
    	// no row changes nothing.
    	String cmd = "UPDATE account SET sup1Num = 1 WHERE idpk = "+idpk;
		db.execSQL(cmd); 
		db.close(); 
    	// Cleared after the update so the next getDefaultAccount reads the table instead of
    	// returning the old account.
    	cachedDefaultAccount = null;
    }
    
    /**
     * Overwrites every stored column except createDate of the account row account.id, stamps
     * modifyDate, and returns the number of rows changed: 1 when the id exists, 0 when it does
     * not.
     */
    public int updateAccount(Account account)
	{
    	//get current date time with Date()
    	Date date = new Date();

    	SQLiteDatabase db=this.getWritableDatabase();
    	ContentValues cv = new ContentValues();
    	cv.put("name", account.name);
    	cv.put("description", account.note);
    	cv.put("memo", account.description);
    	cv.put("intialBalanceNum", account.extraNum1);
    	cv.put("currencyIdfk", account.currencyId);
    	cv.put("party", account.extraText1);
    	cv.put("iconIdfk", account.extraNum2);
    	cv.put("img", account.extraText2);
    	cv.put("reminder", account.extraText3);
    	cv.put("isExcludedFromTotalNum", account.includeInTotal);
    	cv.put("sup1Num", account.mainAccount);
    	cv.put("sup2Num", account.dayBudget);
    	cv.put("sup3Num", account.monthBudget);
    	cv.put("sup1Text", account.extraText4);
    	cv.put("sup2Text", account.extraText5);
    	cv.put("sup3Text", account.extraText6);
    	cv.put("modifyDate", dateFormat.format(date));
    	// The same crossed pairing as insertAccount keeps note and description in their columns
    	// across updates.
    	int r = db.update("account", cv, "idpk"+"=?", new String[]{String.valueOf(account.id)} );
    	db.close();

    	// Cleared on every update, since the cached default account may be the one just changed or
    	// may have lost or gained sup1Num 1.
    	cachedDefaultAccount = null;

    	return r;
	} 

    /**
     * Drops the cached default account, for changes made outside this helper (a restored
     * database file, an account deleted with raw SQL).
     */
    public static void clearDefaultAccountCache()
    {
    	// The field is static, so this clears the cache for every helper instance at once.
    	cachedDefaultAccount = null;
    }
    
    /**
     * Writes every column of a transaction, so that the Long.parseLong reads of the list queries
     * never meet a null INTEGER column.
     */
    private ContentValues transactionValues(Transaction t)
    {
    	ContentValues cv = new ContentValues();
    	cv.put("name", t.name);
    	cv.put("description", t.description);
    	cv.put("memo", t.note);
    	// amount is stored as the integer amountNum, which getBalance sums and the list queries
    	// parse with Long.parseLong.
    	cv.put("amountNum", t.amount);
    	cv.put("currency", t.currency);
    	cv.put("party", t.party);
    	cv.put("iconIdfk", t.iconId);
    	cv.put("typeIdfk", t.categoryId);
    	cv.put("transactionTypeIdfk", t.type);
    	cv.put("accountIdfk", t.accountId);
    	cv.put("img", t.img);
    	cv.put("reminder", t.reminder);
    	cv.put("sup1Num", t.sup1Num);
    	cv.put("sup2Num", t.sup2Num);
    	cv.put("sup3Num", t.sup3Num);
    	cv.put("sup1Text", t.sup1Text);
    	cv.put("sup2Text", t.sup2Text);
    	cv.put("sup3Text", t.sup3Text);
    	// recordDate is stored as given, without reformatting, so the caller's text decides where
    	// the row falls in every date range query.
    	cv.put("recordDate", t.date);
    	// modifyDate is set to now on each call, so an update always advances it.
    	cv.put("modifyDate", dateFormat.format(new Date()));
    	return cv;
    }
    
    /**
     * Returns the new row id, or -1 when the insert fails. t.date must be "yyyy-MM-dd HH:mm:ss"
     * with ASCII digits, because the period queries compare recordDate as text.
     */
    public long insertTransaction(Transaction t)
    {
    	// Inserts a transaction and sets createDate as well; see the comment above for the return
    	// value and the date format.
    	SQLiteDatabase db=this.getWritableDatabase();
    	ContentValues cv = transactionValues(t);
    	// createDate takes the exact modifyDate string, so a new row has equal stamps in local
    	// time instead of the column's CURRENT_TIMESTAMP default.
    	cv.put("createDate", cv.getAsString("modifyDate"));
    	long r=db.insert("moneytransaction",null,cv);
    	db.close();
    	return r;
    }
    
    /**
     * Overwrites every column except createDate of the row t.id; returns the rows changed.
     */
    public int updateTransaction(Transaction t)
    {
    	SQLiteDatabase db=this.getWritableDatabase();
    	// The row is chosen by t.id; an id with no row returns 0 and writes nothing.
    	int r = db.update("moneytransaction", transactionValues(t), "idpk=?", new String[]{String.valueOf(t.id)});
    	db.close();
    	return r;
    }
    
    /**
     * Loads one transaction by idpk, or returns null when there is none.
     */
    public Transaction getTransaction(int idpk)
    {
    	SQLiteDatabase db=this.getReadableDatabase();
    	// A null column list selects every column, so a column added to the table is also read
    	// here, by name.
    	Cursor cursor = db.query("moneytransaction", null, "idpk=?", new String[]{String.valueOf(idpk)}, null, null, null);
    	Transaction c = null;
    	// An id with no row skips the block, and c stays null.
    	if (cursor.moveToFirst())
    	{
    		c = new Transaction();
    		// This reads with getInt and getLong instead of parsing text, so numeric columns are
    		// converted by the cursor.
    		c.id = cursor.getInt(cursor.getColumnIndex("idpk"));
    		c.name = cursor.getString(cursor.getColumnIndex("name"));
    		c.description = cursor.getString(cursor.getColumnIndex("description"));
    		c.note = cursor.getString(cursor.getColumnIndex("memo"));
    		c.amount = cursor.getLong(cursor.getColumnIndex("amountNum"));
    		c.currency = cursor.getString(cursor.getColumnIndex("currency"));
    		c.party = cursor.getString(cursor.getColumnIndex("party"));
    		c.iconId = cursor.getLong(cursor.getColumnIndex("iconIdfk"));
    		c.categoryId = cursor.getLong(cursor.getColumnIndex("typeIdfk"));
    		c.type = cursor.getLong(cursor.getColumnIndex("transactionTypeIdfk"));
    		c.accountId = cursor.getLong(cursor.getColumnIndex("accountIdfk"));
    		c.img = cursor.getString(cursor.getColumnIndex("img"));
    		c.reminder = cursor.getString(cursor.getColumnIndex("reminder"));
    		c.sup1Num = cursor.getLong(cursor.getColumnIndex("sup1Num"));
    		c.sup2Num = cursor.getLong(cursor.getColumnIndex("sup2Num"));
    		c.sup3Num = cursor.getLong(cursor.getColumnIndex("sup3Num"));
    		c.sup1Text = cursor.getString(cursor.getColumnIndex("sup1Text"));
    		c.sup2Text = cursor.getString(cursor.getColumnIndex("sup2Text"));
    		c.sup3Text = cursor.getString(cursor.getColumnIndex("sup3Text"));
    		c.date = cursor.getString(cursor.getColumnIndex("recordDate"));
    		c.createDate = cursor.getString(cursor.getColumnIndex("createDate"));
    		c.modifyDate = cursor.getString(cursor.getColumnIndex("modifyDate"));
    	}
    	cursor.close();
    	db.close();
    	return c;
    }
    
    /**
     * True when at least one transaction refers to the category, so it must not be deleted.
     */
    public boolean isCategoryUsed(int categoryId)
    {
    	SQLiteDatabase db=this.getReadableDatabase();
    	// LIMIT 1 stops at the first matching transaction, so the count is only ever 0 or 1 and
    	// the check does not scan every use.
    	Cursor cursor = db.rawQuery("SELECT idpk FROM moneytransaction WHERE typeIdfk = ? LIMIT 1", new String[]{String.valueOf(categoryId)});
    	// Works for both expense and income categories, because typeIdfk holds the category idpk
    	// whatever the transaction type.
    	boolean used = cursor.getCount() > 0;
    	cursor.close();
    	db.close();
    	return used;
    }
}
