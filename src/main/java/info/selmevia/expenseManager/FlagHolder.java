/*
 * Gives callbacks created in one method a single shared boolean that each can set and read.
 */
package info.selmevia.expenseManager;

/**
 * Mutable holder for one flag, so that listeners created in a method can share it. It starts false.
 */
public class FlagHolder {
    public boolean value = false;
}
