// Stand-in for the GDPRDialog library's GDPRLocation (the library is served by no registry here).
package com.michaelflisar.gdprdialog;

public enum GDPRLocation {
    UNDEFINED,
    IN_EAA_OR_UNKNOWN,
    NOT_IN_EAA
}
