/*
 * Contract for installing the runtime in a home folder, telling whether one is present, and
 * checking for and applying updates with chosen options.
 */
package io.toro.coder.integrate.embedded.install;

import java.nio.file.Path;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Installs and updates the embedded runtime in a home folder.
 */
public interface IntegrateRuntimeInstaller {

    boolean isInstalled(Path integrateHomePath);

    void install(Path integrateHomePath, IProgressMonitor progressMonitor);

    boolean checkForUpdates(Path integrateHomePath);

    void update(Path integrateHomePath, UpdateOptions options, IProgressMonitor progressMonitor);
}
