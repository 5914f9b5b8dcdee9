/*
 * Stand-in for the outside licensing client that the plug-in imports: the client's settings.
 */
package com.toro.licensing;

import com.toro.licensing.provider.Product;
import com.toro.licensing.provider.ToroPublicKeyPasswordProvider;

public final class LicenseManagerProperties {

    private LicenseManagerProperties() {
    }

    public static final class Builder {

        public Builder product(Product product) {
            return this;
        }

        public Builder licensePasswordProvider(ToroPublicKeyPasswordProvider provider) {
            return this;
        }

        public Builder callbackAgent(Product agent) {
            return this;
        }

        public LicenseManagerProperties build() {
            return new LicenseManagerProperties();
        }
    }
}
