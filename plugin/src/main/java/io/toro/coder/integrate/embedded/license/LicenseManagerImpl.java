/*
 * Adapts a shared licensing library to this plugin's LicenseManager service. OSGi activation
 * configures the library and keeps its singleton as the delegate. Every later call forwards to
 * that delegate, so activation must come first. License lookups come back as an Optional.
 * Credentials, when both are given, travel to the licensing callback as a Basic authorization
 * header.
 */
package io.toro.coder.integrate.embedded.license;

import com.toro.licensing.License;
import com.toro.licensing.LicenseManagerProperties;
import com.toro.licensing.provider.Product;
import com.toro.licensing.provider.ToroPublicKeyPasswordProvider;

import java.util.Base64;
import java.util.Collections;
import java.util.Optional;

import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Pair;
import org.osgi.framework.BundleContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

@Component
@SuppressWarnings("all")
public class LicenseManagerImpl implements LicenseManager {
  private static final String LICENSE_PASSWORD = "<LICENSE_PASSWORD>";
  
  private static final String AGENT = "coder-studio";
  
  private com.toro.licensing.LicenseManager delegate;
  
  @Activate
  private void init(final BundleContext context) {
    // The built properties are not kept; the delegate is fetched only after they are built.
    new LicenseManagerProperties.Builder()
    	.product(
    		new Product("integrate"))
    	.licensePasswordProvider(
    		new ToroPublicKeyPasswordProvider(LICENSE_PASSWORD))
    	.callbackAgent(
    		new Product(AGENT, context.getBundle().getVersion().toString()))
    	.build();
    
    this.delegate = com.toro.licensing.LicenseManager.getInstance();
  }
  
  public Optional<License> getLicense() {
    // A null license from the library becomes an empty Optional.
    return Optional.ofNullable(this.delegate.getLicense());
  }
  
  public void syncLicense(final String username, final String password) {
    try {
      boolean _notEquals = (username != null);
      // A null username or a null password sends the callback with no headers.
      if (_notEquals) {
        boolean _notEquals_1 = (password != null);
        boolean _equals = (!_notEquals_1);
        if (_equals) {
          this.delegate.callback(false);
        } else {
          // Send the credentials as an HTTP Basic authorization header
          byte[] _encode = Base64.getEncoder().encode(
            (((username + ":") + password).getBytes()));
          final String basicAuth = new String(_encode);
          Pair<String, String> _mappedTo = Pair.<String, String>of("Authorization", (("Basic " + basicAuth)));
          this.delegate.callback(
            false, Collections
            .<String, String>unmodifiableMap(CollectionLiterals.<String, String>newHashMap(_mappedTo)));
        }
      } else {
        this.delegate.callback(false);
      }
    } catch (Throwable _e) {
      // Rethrows any failure, checked ones included, without wrapping it.
      throw Exceptions.sneakyThrow(_e);
    }
  }
  
  @Override
  public String getProductKey() {
    return this.delegate.getProductKey();
  }
}
