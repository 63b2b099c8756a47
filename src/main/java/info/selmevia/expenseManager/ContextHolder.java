/*
 * Wraps a MonthFragment so it can be used where a PeriodStartDialog period-selection listener is
 * expected.
 */
package info.selmevia.expenseManager;

class ContextHolder implements PeriodStartDialog.PeriodSelectionListener{
    /**
     * Assigned once in the constructor and never reassigned.
     */
    final MonthFragment fragment;

    ContextHolder(MonthFragment fragment){
        this.fragment = fragment;
    }

}
