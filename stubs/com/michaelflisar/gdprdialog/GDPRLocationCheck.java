// Stand-in for the GDPRDialog library's GDPRLocationCheck (the library is served by no registry
// here). The stand-in runs no location check: the location always counts as unknown.
package com.michaelflisar.gdprdialog;

public enum GDPRLocationCheck {
    INTERNET,
    TELEPHONY,
    TIMEZONE,
    LOCALE;

    public static final GDPRLocationCheck[] DEFAULT_WITH_FALLBACKS = {INTERNET, TELEPHONY, TIMEZONE, LOCALE};
}
