package info.selmevia.expenseManager;

import android.view.View;

class ChequeSaveClickListener implements View.OnClickListener {
    final ChequeNumberActivity activity;

    ChequeSaveClickListener(ChequeNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        if (this.activity.hasInputError())
            return;

        ChequeNumberActivity.saveInput(this.activity);

        ChequeNumberActivity.closeScreen(this.activity);
    }
}
