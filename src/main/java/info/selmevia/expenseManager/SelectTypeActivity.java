/*
 * Builds the two-tab category picker. A TypePagerAdapter feeds the ViewPager, SlidingTabLayout
 * draws the tabs from the adapter's titles and underlines the current one through RedTabColorizer,
 * and the up arrow closes the screen. The result is preset to cancelled, so leaving without a pick
 * reports no choice. The listeners for each tab are attached whenever a page is instantiated.
 */
package info.selmevia.expenseManager;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The category picker: an Expense tab and an Income tab, each a TypeSelectFragment grid. A tap
 * returns the chosen category to the caller through Expense/IncomeTypeSelectedListener.
 */
public class SelectTypeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the layout is inflated with it.
        AppUtils.applyThemeToActivity(this, this);
        // Set first so that back, up or any exit without a pick returns cancelled unless a
        // listener replaces it.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_select_type);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter must be set before tabs.setViewPager, which reads its count and titles.
        viewPager.setAdapter(new TypePagerAdapter());
        SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.slidingTabs);
        tabs.setCustomTabColorizer(new RedTabColorizer(this));
        tabs.setViewPager(viewPager);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishes with whatever result is current, which is cancelled unless a pick set
            // another.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Page 0 lists expense categories ("mode" 0), page 1 income ("mode" 1).
     */
    class TypePagerAdapter extends FragmentPagerAdapter {
        TypePagerAdapter() {
            // Only the visible page is resumed. FragmentPagerAdapter keeps both page fragments,
            // since there are just two.
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            TypeSelectFragment fragment = new TypeSelectFragment();
            Bundle args = new Bundle();
            // The position doubles as the mode: 0 is expense and 1 is income.
            args.putInt("mode", position);
            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Pages restored after a rotation skip getItem, so the listener is set here.
            TypeSelectFragment fragment = (TypeSelectFragment) super.instantiateItem(container, position);
            // The listener class must match the page's mode, or a pick would be returned as the
            // wrong kind.
            if (position == 0) {
                fragment.setOnTypeSelectedListener(new ExpenseTypeSelectedListener(SelectTypeActivity.this));
            } else {
                fragment.setOnTypeSelectedListener(new IncomeTypeSelectedListener(SelectTypeActivity.this));
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.expense : R.string.income);
        }
    }
}
