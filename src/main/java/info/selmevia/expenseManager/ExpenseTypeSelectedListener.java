/*
 * Returns the picked category to whatever started SelectTypeActivity. The result is RESULT_OK with
 * transactionTypeIdfk 0 and the category's id, name, color and icon, and the screen then closes. A
 * null pick is ignored, and the screen stays open. The icon id is cast so the extra is stored as
 * an int.
 */
package info.selmevia.expenseManager;

import android.app.Activity;
import android.content.Intent;

        class ExpenseTypeSelectedListener implements TypeSelectFragment.OnTypeSelectedListener {

    final SelectTypeActivity activity;

    ExpenseTypeSelectedListener(SelectTypeActivity activity){
        this.activity = activity;
    }

    @Override
    public void onTypeSelected(Category type) {

        if (type != null) {
            Intent data = new Intent();
            data.putExtra("transactionTypeIdfk", 0);
            data.putExtra("typeIdfk", type.id);
            data.putExtra("name", type.name);
            data.putExtra("color", type.color);
            data.putExtra("icon", (int) type.iconId);
            this.activity.setResult(Activity.RESULT_OK, data);
            this.activity.finish();
        }
    }
}
