/*
 * Shows transactions in a tabbed pager, one tab per account, with a year spinner above it.
 * onCreate loads the accounts once and builds the year list from every transaction. It then wires
 * the pager adapter, the tab strip and the spinner. The adapter reads the accounts list and
 * selectedYear each time it creates a page. An edit made from a page comes back through
 * onActivityResult, which rebuilds every page and passes RESULT_OK on to the caller. The accounts
 * list is loaded only in onCreate, so accounts added elsewhere appear only after the activity is
 * created again.
 */
package info.selmevia.expenseManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One page per account, each a TransactionListFragment for the year chosen in the spinner.
 * Edits and deletes made from a page set RESULT_OK, so the main screen reloads.
 */
public class TransactionListActivity extends AppCompatActivity {
    /**
     * Read by every page the adapter creates; TransactionSpinnerListener sets it.
     */
    int selectedYear = Calendar.getInstance().get(Calendar.YEAR);
    AccountPagerAdapter pagerAdapter;
    private List<Account> accounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyThemeToActivity(this, this);
        // Starts as cancelled, so the caller sees RESULT_OK only after an edit has returned
        // RESULT_OK to onActivityResult.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_transaction_list);

        ExpenseDatabaseHelper dbHelper = new ExpenseDatabaseHelper(this);
        accounts = dbHelper.getAllAccounts();

        // The spinner offers every year from the oldest transaction's to the newest one's, and at
        // least the current year.
        int firstYear = selectedYear;
        int lastYear = selectedYear;
        List<Transaction> all = dbHelper.getAllTransactions();
        for (int i = 0; i != all.size(); i++) {
            // The year comes from the start of the date string: "2026-03-01 08:00:00" gives 2026.
            int year = Integer.parseInt(all.get(i).date.substring(0, 4));
            firstYear = Math.min(firstYear, year);
            lastYear = Math.max(lastYear, year);
        }
        List<String> years = new ArrayList<String>();
        // Newest year first, with no gaps. With transactions only in 2024 and a current year of
        // 2026, the list is 2026, 2025, 2024, even if 2025 has no transactions.
        for (int year = lastYear; year >= firstYear; year--) {
            years.add(String.valueOf(year));
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new AccountPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        ((SlidingTabLayout) findViewById(R.id.slidingTabs)).setViewPager(viewPager);

        Spinner yearSpinner = (Spinner) findViewById(R.id.spinnerYear);
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, years);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(yearAdapter);
        // firstYear and lastYear both start at the current year, so that year is always in the
        // list and indexOf never returns -1 here.
        yearSpinner.setSelection(years.indexOf(String.valueOf(selectedYear)));
        yearSpinner.setOnItemSelectedListener(new TransactionSpinnerListener(this));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is an edit started from a page (TransactionListFragment.editTransaction).
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // Because getItemPosition returns POSITION_NONE, every page is recreated from its
            // arguments, so the edited account's page is rebuilt.
            pagerAdapter.notifyDataSetChanged();
            setResult(RESULT_OK);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class AccountPagerAdapter extends FragmentStatePagerAdapter {
        AccountPagerAdapter() {
            // With this behaviour only the visible page is resumed; pages off screen go no further
            // than started.
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            // One page per account; with no accounts the pager has no pages.
            return accounts.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            TransactionListFragment fragment = new TransactionListFragment();
            Bundle args = new Bundle();
            // A page gets only the account id and the year as they are when it is created. A later
            // change of selectedYear reaches a page only when the page is created again, for
            // example after notifyDataSetChanged.
            args.putInt("accountIdfk", accounts.get(position).id);
            args.putInt("year", selectedYear);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Every page is rebuilt on notifyDataSetChanged, so a new year or an edit shows at once.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return accounts.get(position).name;
        }
    }
}
