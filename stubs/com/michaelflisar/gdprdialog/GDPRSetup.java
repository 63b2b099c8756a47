// Stand-in for the GDPRDialog library's GDPRSetup (the library is served by no registry here).
// It keeps what the stand-in dialog uses; the layout options (bottom sheet, toolbar, short
// question, info texts) have no effect on its one plain dialog.
package com.michaelflisar.gdprdialog;

public class GDPRSetup {
    final GDPRNetwork[] networks;
    String privacyPolicy = null;
    boolean allowNoConsent = false;
    boolean paidVersion = false;
    int customDialogTheme = 0;
    boolean forceSelection = false;

    public GDPRSetup(GDPRNetwork... networks) {
        this.networks = networks;
    }

    public GDPRSetup withPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
        return this;
    }

    public GDPRSetup withAllowNoConsent(boolean allowNoConsent) {
        this.allowNoConsent = allowNoConsent;
        return this;
    }

    public GDPRSetup withPaidVersion(boolean paidVersion) {
        this.paidVersion = paidVersion;
        return this;
    }

    public GDPRSetup withCustomDialogTheme(int customDialogTheme) {
        this.customDialogTheme = customDialogTheme;
        return this;
    }

    /**
     * Ignored: no age confirmation is asked, whereas the library adds one when this is true.
     */
    public GDPRSetup withExplicitAgeConfirmation(boolean explicitAgeConfirmation) {
        return this;
    }

    /**
     * Ignored as well: choosing non-personalised ads takes no extra confirmation in this dialog.
     */
    public GDPRSetup withExplicitNonPersonalisedConfirmation(boolean explicitNonPersonalisedConfirmation) {
        return this;
    }

    public GDPRSetup withCheckRequestLocation(GDPRLocationCheck... checks) {
        return this;
    }

    public GDPRSetup withBottomSheet(boolean bottomSheet) {
        return this;
    }

    public GDPRSetup withForceSelection(boolean forceSelection) {
        this.forceSelection = forceSelection;
        return this;
    }

    public GDPRSetup withShortQuestion(boolean shortQuestion) {
        return this;
    }

    public GDPRSetup withNoToolbarTheme(boolean noToolbarTheme) {
        return this;
    }

    public GDPRSetup withShowPaidOrFreeInfoText(boolean showPaidOrFreeInfoText) {
        return this;
    }
}
