/*
 * Drives the category list and the category editor through Robolectric against a freshly seeded
 * database, then checks each screen's effect by reading rows back through ExpenseDatabaseHelper.
 * Each test seeds the defaults and starts TypeListActivity. It then either inspects the list's
 * ListView or follows the intent the list starts into AddTypeActivity, and finally hands the
 * editor's result back to the list. Row lookup, long-press menus and dialog presses come from
 * ScreensAccountsTest through static imports.
 */
package info.selmevia.expenseManager;

import static info.selmevia.expenseManager.ScreensAccountsTest.addExpense;
import static info.selmevia.expenseManager.ScreensAccountsTest.longPressAndChoose;
import static info.selmevia.expenseManager.ScreensAccountsTest.pressDialog;
import static info.selmevia.expenseManager.ScreensAccountsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The category list and the category editor, through the real screens and the
 * app's database.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensCategoriesTest {
    /**
     * Both fields are replaced in seed before every test, so no test reads rows written by
     * another.
     */
    private Application app;
    private ExpenseDatabaseHelper db;

    @Before
    public void seed() {
        app = RuntimeEnvironment.getApplication();
        // Cleared before the helper is built, so a default account cached from an earlier test's
        // database is not reused.
        ExpenseDatabaseHelper.clearDefaultAccountCache();
        db = new ExpenseDatabaseHelper(app);
        // The default categories and default account seeded here are what the tests index into,
        // such as rows 1 and 2 and category id 1.
        db.populateDefaults();
    }

    /**
     * setup() drives the activity through create, start and resume, so the ListView and its
     * adapter exist when the caller looks them up.
     */
    private TypeListActivity startList() {
        return Robolectric.buildActivity(TypeListActivity.class,
                new Intent(app, TypeListActivity.class)).setup().get();
    }

    @Test
    public void listShowsEveryCategoryWithItsName() {
        List<Category> all = db.getAllCategories();
        TypeListActivity list = startList();

        // The row count must equal the database count, and the first and last row names must match
        // getAllCategories, so the list keeps the database's order.
        assertEquals(all.size(), ((ListView) list.findViewById(R.id.lvMain)).getAdapter().getCount());
        assertEquals(all.get(0).name, ((TextView) row(list, 0).findViewById(R.id.tvName)).getText().toString());
        assertEquals(all.get(all.size() - 1).name,
                ((TextView) row(list, all.size() - 1).findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void addNeedsANameAndWorksOnAnEmptyTable() {
        // Deleting with a null where clause empties the "type" table, so the editor must save with
        // no existing category to lean on.
        db.getWritableDatabase().delete("type", null, null);
        TypeListActivity list = startList();
        shadowOf(list).clickMenuItem(R.id.action_add_type);
        // The editor is built from the very intent the menu item started, so any extras the list
        // adds reach it.
        Intent open = shadowOf(list).getNextStartedActivity();
        AddTypeActivity editor = Robolectric.buildActivity(AddTypeActivity.class, open).setup().get();

        // Saving with a blank name must set an error on the name field rather than save.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        EditText name = editor.findViewById(R.id.txtName);
        assertEquals(app.getString(R.string.please_enter_name), name.getError().toString());

        name.setText("Salary");
        ((RadioButton) editor.findViewById(R.id.radioTransactionTypeIncome)).setChecked(true);
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // The table was emptied, so get(0) is the only row and must be the one just saved.
        Category saved = db.getAllCategories().get(0);
        assertEquals("Salary", saved.name);
        // Checking the income radio is expected to store transactionTypeId 1.
        assertEquals(1, saved.transactionTypeId);
        // With no icon or colour picked, the editor is expected to store icon 21 and the last
        // entry of themeBgColorArray.
        assertEquals(21, saved.iconId);
        String[] colours = app.getResources().getStringArray(R.array.themeBgColorArray);
        assertEquals(colours[colours.length - 1], saved.color);

        // Handing RESULT_OK back makes the list reload, taking its count from 0 to 1.
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals(1, ((ListView) list.findViewById(R.id.lvMain)).getAdapter().getCount());
    }

    @Test
    public void editRenamesAndKeepsTheIcon() {
        Category food = db.getAllCategories().get(2);
        TypeListActivity list = startList();
        ((ListView) list.findViewById(R.id.lvMain)).performItemClick(row(list, 2), 2, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        // The -999 default makes a missing "id" extra fail rather than match.
        assertEquals(food.id, open.getIntExtra("id", -999));

        AddTypeActivity editor = Robolectric.buildActivity(AddTypeActivity.class, open).setup().get();
        EditText name = editor.findViewById(R.id.txtName);
        assertEquals(food.name, name.getText().toString());
        name.setText("Groceries");
        // Only the name is changed, so the saved icon and transaction type must carry over from
        // the loaded category.
        shadowOf(editor).clickMenuItem(R.id.action_save);

        Category saved = db.getCategory(food.id);
        assertEquals("Groceries", saved.name);
        assertEquals(food.iconId, saved.iconId);
        assertEquals(food.transactionTypeId, saved.transactionTypeId);
    }

    @Test
    public void deleteIsRefusedWhileATransactionUsesTheCategory() throws Exception {
        // addExpense files its record under category 1, the first row.
        addExpense(db, db.getDefaultAccount().id, 100, "2024-03-05 10:00:00");
        Category unused = db.getAllCategories().get(1);
        TypeListActivity list = startList();

        // Row 0 is category 1, which the expense uses; confirming the delete must show the refusal
        // toast and leave the row in place.
        longPressAndChoose(list, 0, R.id.action_delete);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.cannot_delete_type_related_transaction), ShadowToast.getTextOfLatestToast());
        assertNotNull(db.getCategory(1));

        // Row 1 has no transactions, so the confirmed delete removes it and the list reports
        // RESULT_OK to whoever started it.
        longPressAndChoose(list, 1, R.id.action_delete);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(db.getCategory(unused.id));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Only the one category is gone; the other seeded rows remain.
        assertTrue(db.getCategoryCount() > 0);
    }
}
