package com.synevia.license;

/**
 * Stand-in for the maker's licence library, which is not available. The real class checked the
 * licence when constructed; this one always refuses, so the simulator never starts through it.
 */
public final class LicenseManager {

    /**
     * Always refuses.
     * @throws Exception every time, because there is no licence server to ask
     */
    public LicenseManager() throws Exception {
        throw new Exception("No licence: the licence server is not available");
    }
}
