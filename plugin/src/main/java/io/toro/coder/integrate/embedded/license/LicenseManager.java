package io.toro.coder.integrate.embedded.license;

import com.toro.licensing.License;

import java.util.Optional;

/**
 * The licence of this installation, as the licensing client knows it.
 */
public interface LicenseManager {

    Optional<License> getLicense();

    void syncLicense(String username, String password);

    String getProductKey();
}
