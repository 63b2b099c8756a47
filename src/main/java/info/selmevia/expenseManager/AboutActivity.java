package info.selmevia.expenseManager;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's name and version as the package manager reports them.
 */
public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyThemeToActivity(this, this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.action_about);

        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView aboutText = new TextView(this);
        int padding = (int) AppUtils.dpToPx(this, 16);
        aboutText.setPadding(padding, padding, padding, padding);
        aboutText.setTextSize(18);
        aboutText.setText(AppUtils.getAppLabel(this, getPackageName()) + "\n" + getString(R.string.version) + " " + version);
        setContentView(aboutText);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
