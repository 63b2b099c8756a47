/*
 * Hosts a lock-pattern fragment from AppLockManager in R.id.content, choosing it from the
 * ARG_LOCK_MODE extra (default 1). Mode 1 creates or re-creates a pattern, mode 2 verifies and
 * then closes, and mode 3 verifies and then clears the lock. When the fragment reports a state
 * change, onLockStateChanged acts on the same mode. In setting modes the menu's save item stores
 * the pattern received through setPattern and bumps the shared lockUpdateValue counter.
 */
package info.selmevia.expenseManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.lock.AppLockManager;
import com.android.lock.LockFragment;
import com.safedk.android.utils.Logger;

public class LockActivity extends AppCompatActivity implements LockFragment.OnLockStateListener, LockFragment.OnLockEventListener {
    /**
     * Read from the ARG_LOCK extra, default 0; it is passed to createFragment on a state change
     * and set to 1 just before saveLock.
     */
    private int lockId;
    public int lockMode;
    /**
     * Empty until setPattern is called; a save with an empty pattern shows a confirmation dialog
     * instead of storing anything.
     */
    private String pattern = "";

    /**
     * Opens the activity in mode 2, which verifies and then finishes, so it needs no menu and
     * stores nothing.
     */
    public static void launch(Context context) {
        final Intent intent = new Intent(context, LockActivity.class);
        intent.putExtra("ARG_LOCK_MODE", 2);
        startActivitySafely(context, intent);
    }

    @Override
    public void onLockStateChanged() {
        // In mode 1, replacing the fragment under the same tag shows a creation fragment for
        // lockId. Modes 2 and 3 end the activity, and mode 3 removes the stored lock first.
        if (this.lockMode == 1) {
            LockFragment fragment = AppLockManager.getInstance(this).createFragment(this.lockId);
            fragment.setCallbacks(this);
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment, "FRAGMENT_LOCK").commit();
        } else if (this.lockMode == 2) {
            finish();
        } else if (this.lockMode == 3) {
            AppLockManager.getInstance(this).clearLock();
            finish();
        }
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LockFragment fragment;
        super.onCreate(savedInstanceState);
        AppUtils.applyThemeToActivity(this, this);
        setContentView(R.layout.activity_lock);
        Intent intent = getIntent();
        this.lockMode = intent.getIntExtra("ARG_LOCK_MODE", 1);
        this.lockId = intent.getIntExtra("ARG_LOCK", 0);
        String savedPattern = AppLockManager.getInstance(this).getLockPattern();
        // Fragments are built only on a fresh start, because on recreation the fragment manager
        // restores the tagged fragment.
        if (savedInstanceState == null) {
            // Mode 1 with no stored pattern creates one, and a non-empty stored pattern must be
            // verified first. A stored empty string in mode 1 falls through to null, and so does
            // an unknown mode.
            if (this.lockMode == 1 && savedPattern == null) {
                fragment = AppLockManager.getInstance(this).createFragment(this.lockMode);
            } else if (this.lockMode == 1 && !savedPattern.equals("")) {
                fragment = AppLockManager.getInstance(this).createVerifyFragment();
            } else {
                if (this.lockMode == 2 || this.lockMode == 3) {
                    fragment = AppLockManager.getInstance(this).createVerifyFragment();
                } else {
                    fragment = null;
                }
            }
            if (fragment == null) {
                // With no fragment, the state handler runs at once; in mode 1 it puts in a
                // creation fragment built from lockId (0 unless the ARG_LOCK extra set it).
                onLockStateChanged();
            } else {
                fragment.setCallbacks(this);
                getSupportFragmentManager().beginTransaction().add(R.id.content, fragment, "FRAGMENT_LOCK").commit();
            }
            // Forces the queued commit to run now, so findFragmentByTag below can see the fragment
            // just added and attach the callbacks.
            getSupportFragmentManager().executePendingTransactions();
            LockFragment lockFragment = (LockFragment) getSupportFragmentManager().findFragmentByTag("FRAGMENT_LOCK");
            if (lockFragment != null) {
                lockFragment.setCallbacks(this);
            }
        }
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(false);
        supportActionBar.setHomeButtonEnabled(false);
        supportActionBar.setDisplayShowHomeEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.createlock, menu);
        MenuItem saveItem = menu.findItem(R.id.action_save_lock);
        MenuItem cancelItem = menu.findItem(R.id.action_cancel_lock);
        // Verification-only mode hides both save and cancel.
        if (this.lockMode == 2) {
            saveItem.setVisible(false);
            cancelItem.setVisible(false);
            return true;
        }
        saveItem.setVisible(true);
        cancelItem.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_cancel_lock) {
            finish();
        } else if (itemId == R.id.action_save_lock) {
            if (!this.pattern.equals("")) {
                Toast.makeText(this, getString(R.string.msg_pattern_recorded), Toast.LENGTH_SHORT).show();
                this.lockId = 1;
                AppLockManager.getInstance(this).saveLock(this.lockId, this.pattern);
                finish();
            } else {
                AppUtils.showConfirmDialog(this, getString(R.string.lock_pattern), getString(R.string.lock_pattern_uncomplete), getString(R.string.yes), getString(R.string.no), new IncompletePatternYesListener(this), new LockDialogClickListener(this));
            }
            // Counted on every save press, including one that only opens the incomplete-pattern
            // dialog, and persisted at once.
            AppPreferences.lockUpdateValue++;
            AppPreferences.getInstance(this).setLockUpdateValue(AppPreferences.lockUpdateValue);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Logs the call, then starts the activity; a null intent returns without starting anything.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
