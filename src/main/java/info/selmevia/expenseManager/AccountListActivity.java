/*
 * Shows the saved accounts in a list, each row with its name, currency, formatted balance and a
 * main-account marker, and lets the user add, edit, delete or pick a default account. onCreate
 * loads currencies and accounts from ExpenseDatabaseHelper into fields that the inner adapter
 * reads directly. Each change (an OK result from AddAccountActivity, a delete, a new default) goes
 * through reloadAccounts, which refetches the list and notifies the adapter. The static helpers
 * take the activity and a row position, and that position must index the current accounts list.
 * The activity's own result stays cancelled unless an account change came back.
 */
package info.selmevia.expenseManager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.PopupMenu;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class AccountListActivity extends AdConsentActivity
{
	private Context context = this;
	private ExpenseDatabaseHelper dbHelper;
	
	/**
	 * Replaced rather than edited by reloadAccounts; the adapter reads this field on every call,
	 * so it always sees the latest list.
	 */
	private List<Account> accounts = new ArrayList();

    /**
     * Searched by findCurrency for each row; it is loaded once in onCreate and reloadAccounts does
     * not refresh it.
     */
    private List<Currency2> currencies = new ArrayList();
    
    private ListView listView;
    private TextView emptyView;
    private AccountListAdapter adapter;
    
    /**
     * Kept so that a row menu that is still open can be dismissed before another one is shown.
     */
    private PopupMenu popupMenu;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Request code 0 serves both adding and editing an account; an OK result reloads the list
        // and passes OK back so the caller knows accounts changed.
        if (requestCode == 0)
        {
            if (resultCode == RESULT_OK)
            {
                reloadAccounts();
                setResult(RESULT_OK);
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AppUtils.applyThemeToActivity(context, this);
        // Starts as cancelled; onActivityResult turns it into OK once a saved account change comes
        // back.
        setResult(RESULT_CANCELED);

        // Set up the action bar.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
	        actionBar.setDisplayShowHomeEnabled(true);
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        setTitle(context.getString(R.string.account));
        }
        
        setContentView(R.layout.activity_account_list);
        
        if (dbHelper == null)
            dbHelper = new ExpenseDatabaseHelper(context);
        // Currencies are loaded before the adapter exists because getView resolves each row's
        // currency from this list.
        currencies = dbHelper.getAllCurrencies();

        if (dbHelper == null)
            dbHelper = new ExpenseDatabaseHelper(context);
        accounts = dbHelper.getAllAccounts();

        emptyView = (TextView)this.findViewById(R.id.emptyView);
        
        listView = (ListView)findViewById(R.id.lvMain);
        listView.setEmptyView(emptyView);
        // The adapter's getCount and getView read the accounts field, so a list replaced later by
        // reloadAccounts only needs notifyDataSetChanged.
        adapter = new AccountListAdapter(this, R.layout.account_list_row);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AccountListItemClickListener(this));
        listView.setOnItemLongClickListener(new AccountListLongClickListener(this));


        prepareConsent();
    }
    
	
	/**
	 * Opens AddAccountActivity for the row's account by passing its id as the "id" extra, with
	 * request code 0 so that a saved edit triggers a reload. A bad position or a failed launch is
	 * printed and otherwise ignored.
	 */
	static void editAccount(final AccountListActivity itemListActivity, final int pos)
	{
		try {
			Account account = itemListActivity.accounts.get(pos);
	
	        int id = account.id;
	        Intent intent = new Intent();
	        intent.setClass(itemListActivity.context, AddAccountActivity.class);
	        intent.putExtra("id", id);
	        itemListActivity.startActivityForResult(intent, 0);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fresh popup anchored to the tapped row, replacing any open one, and hands the row
	 * position to the item listener.
	 */
	static void showRowMenu(final AccountListActivity activity,
							final View view,
							final int pos)
	{
		if (activity.popupMenu != null)
		{
			activity.popupMenu.dismiss();
		}
		activity.popupMenu = new PopupMenu(activity.context, view);
		MenuInflater inflater = activity.popupMenu.getMenuInflater();
		inflater.inflate(R.menu.popup_account_row, activity.popupMenu.getMenu());
		
		// disable delete if it's main account
		Account account = activity.accounts.get(pos);
		if(account.mainAccount == 1)
		{
			activity.popupMenu.getMenu().findItem(R.id.action_delete).setEnabled(false);
		}

		activity.popupMenu.setOnMenuItemClickListener(new AccountPopupMenuListener(activity, pos));
        activity.popupMenu.show();
		
	}
	
	/**
	 * Only shows a confirm dialog and deletes nothing itself: the positive listener is given the
	 * row position, and the negative one is given only the activity.
	 */
	static void confirmDelete(AccountListActivity itemListActivity, int pos)
	{
		String title = itemListActivity.context.getString(R.string.delete_account);
        String message = itemListActivity.context.getString(R.string.delete_account_desc);
        String positiveButton = itemListActivity.context.getString(R.string.ok);
        String negativeButton = itemListActivity.context.getString(R.string.cancel);
        
        DialogInterface.OnClickListener onPositiveListener = new AccountDeleteDialogListener(itemListActivity, pos);
        DialogInterface.OnClickListener onNegativeListener = new AccountDialogNoOpListener(itemListActivity);
        
        AppUtils.showConfirmDialog(
        		itemListActivity.context, title, message,
        		positiveButton, negativeButton,
        		onPositiveListener, onNegativeListener);
	}
	
	/**
	 * Removes the account at pos together with its transactions, then refreshes the list; pos must
	 * be a valid index into accounts.
	 */
	static void deleteAccount(AccountListActivity itemListActivity, int pos)
	{
		if (itemListActivity.dbHelper == null)
            itemListActivity.dbHelper = new ExpenseDatabaseHelper(itemListActivity.context);
        
        if (itemListActivity.accounts != null)
        {
        	Account account = itemListActivity.accounts.get(pos);
        	
        	// delete transactions first
        	SQLiteDatabase db = itemListActivity.dbHelper.getWritableDatabase();
        	// Transactions are deleted first so that no moneytransaction rows are left pointing at
        	// an account id that no longer exists. Each delete opens and closes its own writable
        	// handle.
        	db.delete("moneytransaction", 
        			"accountIdfk=?", 
        			new String[] { String.valueOf(account.id) });
        	db.close();
        	
        	// delete account
        	db = itemListActivity.dbHelper.getWritableDatabase();
        	db.delete("account", 
        			"idpk=?", 
        			new String[] { String.valueOf(account.id) });
        	db.close();
        	// The raw delete bypasses the helper, so its cached default account is dropped here.
        	ExpenseDatabaseHelper.clearDefaultAccountCache();
        	
        	itemListActivity.reloadAccounts();
        }
	}
	
    /**
     * Refetches from the database instead of editing the list in place, so the shown flags and
     * names match what was stored. dbHelper must already be set, which onCreate does.
     */
    private void reloadAccounts()
	{
		this.accounts = this.dbHelper.getAllAccounts();
		
		if (adapter != null) adapter.notifyDataSetChanged();
	}
    
    /**
     * Linear search by id that returns null when no currency matches or the scan throws; getView
     * then blanks the currency and amount. For example, with currency ids 1, 2 and 5 and a lookup
     * of 5, the third entry is returned after three comparisons.
     */
    static Currency2 findCurrency(AccountListActivity activity, long id)
    {
        Currency2 result = null;
        
        try
        {
            for (int i = 0; i != activity.currencies.size(); ++i)
            {
                Currency2 currency = activity.currencies.get(i);
                if (currency.id == id)
                {
                	result = currency;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return result;
    }
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.account_list, menu);
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up finishes this screen. The add item opens AddAccountActivity without an id, using
        // request code 0 so that onActivityResult reloads the list.
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            this.finish();
        } else if (id == R.id.action_add_account)
        {
            Intent intent = new Intent();
            intent.setClass(context, AddAccountActivity.class);
            this.startActivityForResult(intent, 0);
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Adapter over the activity's accounts field rather than the list handed to super, so it
     * reflects the latest reload; rows are recycled through AccountRowViewHolder.
     */
    class AccountListAdapter extends ArrayAdapter<Account>
    {
        Context context;
        int layoutId;
        
        public AccountListAdapter(Context context, int layoutId)
        {
            super(context, layoutId, accounts);
            this.context = context;
            this.layoutId = layoutId;
        }
        
        @Override
        public int getCount()
        {
            if (accounts == null)
                return 0;
            return accounts.size();
        }
        
        @Override
        public View getView(int position, View v, ViewGroup parent)
        {
            AccountRowViewHolder holder = null;
            
            // A new row is inflated and its views are cached in its tag once. A recycled row
            // reuses that holder, so every view below must be set or cleared each time.
            if (v == null)
            {
                v = View.inflate(getContext(), layoutId, null);
                
                holder = new AccountRowViewHolder(v);
                v.setTag(holder);
            } else
            {
                holder = (AccountRowViewHolder) v.getTag();
            }
            
            Account account = accounts.get(position);
            
            // A blank or whitespace-only name shows the no-name placeholder instead.
            if (account.name.trim().equals(""))
            {
            	holder.nameView.setText(context.getString(R.string.no_name));
            } else
            {
            	holder.nameView.setText(account.name);
            }

            // The currency and amount views are filled when the account's currency is found, and
            // blanked otherwise, since a recycled row still holds another account's values.
            Currency2 currency = AccountListActivity.findCurrency(AccountListActivity.this, account.currencyId);
            if (currency != null)
            {
                holder.currencyView.setText(currency.name);

                int accountId = account.id;
				TextView amountView = holder.amountView;
	            String symbol = currency.symbol;

				double balance = AgeGateHelper.getAccountAmount(context, accountId);

	            // The absolute value is formatted, and the sign is shown with parentheses and
	            // colour instead. With a US default locale and symbol "$", a balance of -12.5
	            // shows as ($12.50) in the expense colour, and 12.5 shows as $12.50 in black.
	            double absValue = Math.abs(balance);
	            NumberFormat formatter = DecimalFormat.getCurrencyInstance();
	            DecimalFormatSymbols symbols = ((DecimalFormat) formatter).getDecimalFormatSymbols();
	            // The locale's currency symbol is replaced by the account currency's own symbol,
	            // while the locale's grouping and decimal marks are kept.
	            symbols.setCurrencySymbol(symbol);
	            ((DecimalFormat) formatter).setDecimalFormatSymbols(symbols);
	            ((DecimalFormat) formatter).setMaximumFractionDigits(2);

	            String strAmount = formatter.format(absValue);
	            if (balance < 0)
	            {
	                amountView.setTextColor(ThemeColors.getExpenseColor());
	                amountView.setText("(" + strAmount + ")");
	            } else
	            {
	                amountView.setTextColor(ThemeColors.getBlack());
	                amountView.setText("" + strAmount);
	            }
            } else
            {
                holder.currencyView.setText("");
                holder.amountView.setText("");
            }

            // The main account (mainAccount == 1) gets a bracketed label; other rows clear it
            // because the view may be recycled.
            if (account.mainAccount == 1)
            {
	            holder.mainAccountView.setText("(" + context.getString(R.string.main_account) + ")");
            } else 
            {
            	holder.mainAccountView.setText("");
            }

            return v;
        }

    }
    
    /**
     * Caches the row's text views, found once at inflation, so that getView avoids repeated
     * lookups.
     */
    static class AccountRowViewHolder
    {
        public TextView nameView;
        public TextView currencyView;
        private TextView includeInBalanceView;  
        private TextView mainAccountView;
        public TextView amountView;
        
        public AccountRowViewHolder(View v)
        {
            nameView = (TextView) v.findViewById(R.id.tvName);
            currencyView = (TextView) v.findViewById(R.id.tvCurrency);
            includeInBalanceView = (TextView) v.findViewById(R.id.tvIncludeInBalance);
            mainAccountView = (TextView) v.findViewById(R.id.tvIsMainAccount);
            amountView = (TextView) v.findViewById(R.id.tvAmount);
        }
    }
    
    @Override
    protected void onResume()
    {
    	// isForeground is set here and cleared again in onPause.
    	MainActivity.isForeground = true;    	
    	// When the lock pattern preference is on and a pattern exists, the lock screen is launched
    	// unless it is already showing, so coming back to this screen requires unlocking.
    	if (AppPreferences.useLockPattern)
    	{
			com.android.lock.AppLockManager acm = com.android.lock.AppLockManager.getInstance(this);
		
			if (acm.getLockPattern() != null && !com.android.lock.AppLockManager.lockShown)
			{
				LockActivity.launch(this);
			}
    	}
    	
        super.onResume();
    }
    

	@Override
	protected void onPause()
	{
	    MainActivity.isForeground = false;    	
        super.onPause();
	}

	
	/**
	 * Makes the account at pos the only default. Raw SQL first clears sup1Num on every account
	 * row, then dbHelper.setDefaultAccount marks the chosen id, and the list is reloaded to show
	 * the change.
	 */
	protected void setDefaultAccount(int pos)
	{
		if (this.dbHelper == null)
	        this.dbHelper = new ExpenseDatabaseHelper(this.context);
	    
		if (this.accounts != null)
		{
			Account account = this.accounts.get(pos);
			
			// unset default all accounts first
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();
			String strSQL = "UPDATE account SET sup1Num = 0;";
			db.execSQL(strSQL);
			db.close();

			// then set default the selected account only
			dbHelper.setDefaultAccount(account.id);

			reloadAccounts();
		}
	}
}
