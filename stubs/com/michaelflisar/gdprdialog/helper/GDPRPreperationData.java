// Stand-in for the GDPRDialog library's GDPRPreperationData (the library is served by no registry
// here): what is known when the consent has to be asked.
package com.michaelflisar.gdprdialog.helper;

import com.michaelflisar.gdprdialog.GDPRLocation;

public class GDPRPreperationData {
    private final GDPRLocation location;

    public GDPRPreperationData(GDPRLocation location) {
        this.location = location;
    }

    public GDPRLocation getLocation() {
        return location;
    }
}
