/*
 * Looks up a service of a given type through the bundle context of the bundle that holds this
 * class.
 */
package io.toro.coder.core.inject;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

public final class CoderServiceUtil {

    private CoderServiceUtil() {
    }

    /**
     * The registered OSGi service of the given type, or null when there is none.
     */
    public static <T> T getBundleService(Class<T> type) {
        BundleContext context = FrameworkUtil.getBundle(CoderServiceUtil.class).getBundleContext();
        ServiceReference<T> reference = context.getServiceReference(type);
        // getService counts as a use of the service under that reference.
        return reference == null ? null : context.getService(reference);
    }
}
