/*
 * A checked exception whose only state is the message given to its constructor.
 */
package info.selmevia.expenseManager.errors;

public class ExpenseException extends Exception {
    public ExpenseException(String message){
        super(message);
    }
}
