// Stand-in for the GDPRDialog library's GDPRNetwork (the library is served by no registry here):
// an ad network the consent is asked for.
package com.michaelflisar.gdprdialog;

public class GDPRNetwork {
    private final String name;

    public GDPRNetwork(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
