/*
 * Plain holder of five string fields with no methods; the fields share their names with text
 * columns of the log table.
 */
package info.selmevia.expenseManager;

public class ListItem
{
    String createDate;
    String message;
    String name;
    String tag;
    String type;
}
