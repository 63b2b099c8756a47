// Stand-in for the GDPRDialog library's GDPRConsentState (the library is served by no registry
// here): a consent choice and the location it was asked in.
package com.michaelflisar.gdprdialog;

public class GDPRConsentState {
    private final GDPRConsent consent;
    private final GDPRLocation location;

    public GDPRConsentState(GDPRConsent consent, GDPRLocation location) {
        this.consent = consent;
        this.location = location;
    }

    public GDPRConsent getConsent() {
        return consent;
    }

    public GDPRLocation getLocation() {
        return location;
    }
}
