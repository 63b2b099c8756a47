/*
 * Plain holder pairing a solar term's name with its computed date.
 */
package info.selmevia.expenseManager;

import java.util.Date;

public class SolarTerm {
    String name;

    Date date;

    public SolarTerm() {
    }
}
