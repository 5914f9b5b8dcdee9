/*
 * Stand-in for the outside licensing client that the plug-in imports, in front of a licence server
 * that always refuses: it holds no licence and no product key, and every callback fails.
 */
package com.toro.licensing;

import java.io.IOException;
import java.util.Map;

public final class LicenseManager {

    private static final LicenseManager INSTANCE = new LicenseManager();

    private LicenseManager() {
    }

    public static LicenseManager getInstance() {
        return INSTANCE;
    }

    public License getLicense() {
        return null;
    }

    public String getProductKey() {
        return null;
    }

    public void callback(boolean force) throws IOException {
        callback(force, Map.of());
    }

    /**
     * Always refused; the message names the headers that the callback carried.
     */
    public void callback(boolean force, Map<String, String> headers) throws IOException {
        throw new IOException("The licence server refused the callback (headers: " + headers.keySet() + ")");
    }
}
