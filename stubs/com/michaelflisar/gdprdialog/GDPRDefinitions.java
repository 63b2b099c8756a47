// Stand-in for the GDPRDialog library's GDPRDefinitions (the library is served by no registry here).
package com.michaelflisar.gdprdialog;

public class GDPRDefinitions {
    public static final GDPRNetwork APPLOVIN = new GDPRNetwork("AppLovin");
    public static final GDPRNetwork ADMOB = new GDPRNetwork("AdMob");
}
