/*
 * Boots an Eclipse OSGi framework with the workspace as its instance area, installs every bundle
 * found beside its own code location and then itself, and starts them. It then blocks until
 * something stops the system bundle, which the Driver in this bundle does.
 */
package io.toro.coder.integrate.embedded.host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Starts the host: an Equinox framework running every bundle in the "bundles" folder beside this
 * class's jar or folder, and this bundle with its driver, on the workspace folder that the first
 * argument names (target/workspace when none). Exits once the framework has stopped.
 */
public final class Launcher {

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        // The code source of this class is a jar or a classes folder; its sibling "bundles" folder
        // holds the bundles to install.
        Path own = Paths.get(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path workspace = Paths.get(args.length > 0 ? args[0] : "target/workspace").toAbsolutePath();
        Map<String, String> properties = new HashMap<>();
        properties.put("osgi.instance.area", workspace.toUri().toString());
        properties.put("osgi.configuration.area", workspace.resolve(".metadata/.configuration").toUri().toString());
        // A clean start drops the bundle state cached by earlier runs in the same configuration
        // area.
        properties.put("osgi.clean", "true");
        EclipseStarter.setInitialProperties(properties);
        BundleContext context = EclipseStarter.startup(new String[0], null);
        List<Bundle> bundles = new ArrayList<>();
        try (Stream<Path> files = Files.list(own.resolveSibling("bundles")).sorted()) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // The framework jar is skipped because it already runs as the system bundle.
                if (!file.endsWith("org.eclipse.osgi.jar")) {
                    bundles.add(context.installBundle("reference:" + file.toUri()));
                }
            }
        }
        // A "reference:" location makes the framework use each bundle in place instead of copying
        // it.
        bundles.add(context.installBundle("reference:" + own.toUri()));
        for (Bundle bundle : bundles) {
            // Fragments cannot be started; they attach to their hosts when those resolve.
            if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
                bundle.start(Bundle.START_ACTIVATION_POLICY);
            }
        }
        ((Framework) context.getBundle(Constants.SYSTEM_BUNDLE_ID)).waitForStop(0);
        System.exit(0);
    }
}
