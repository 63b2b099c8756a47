/*
 * Plain record of one transaction's text fields and integer amount, defaulting to empty strings
 * and zero.
 */
package info.selmevia.expenseManager;

public class TransactionData {
    String title = "";
    String category = "";
    String note = "";
    String date = "";
    String account = "";
    int amount = 0;
}
