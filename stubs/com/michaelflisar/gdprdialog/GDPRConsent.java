// Stand-in for the GDPRDialog library's GDPRConsent (the library is served by no registry here).
// The order of the constants is the one GdprHelper's ordinal switches rely on.
package com.michaelflisar.gdprdialog;

public enum GDPRConsent {
    UNKNOWN,
    NO_CONSENT,
    NON_PERSONAL_CONSENT_ONLY,
    PERSONAL_CONSENT,
    AUTOMATIC_PERSONAL_CONSENT
}
