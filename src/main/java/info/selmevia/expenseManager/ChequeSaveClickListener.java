package info.selmevia.expenseManager;

import android.view.View;

// The 00 key (ChequeNumberActivity binds it here): the screen saves nothing, it adds two zeros.
class ChequeSaveClickListener implements View.OnClickListener {
    final ChequeNumberActivity activity;

    ChequeSaveClickListener(ChequeNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        if (this.activity.isTooLarge())
            return;

        ChequeNumberActivity.appendDoubleZero(this.activity);

        ChequeNumberActivity.updateAmountViews(this.activity);
    }
}
