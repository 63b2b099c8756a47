package info.selmevia.expenseManager;

/**
 * Purchase state flags, with an empty token until one is assigned.
 */
public class PurchaseRecord {
    boolean acknowledged = false;
    boolean consumed = false;
    boolean restored = false;
    String token = "";
}
