/*
 * Installs and updates a runtime directory taken from an OSGi bundle into an installation home,
 * and records the installed bundle version in a text file there. On activation, init finds the
 * bundle and resolves its "runtime/" folder to a local path. install wipes the home and copies
 * everything. update copies top-level entries selectively: it keeps existing packages, data and
 * logs, and overwrites conf files only when the options allow. Both finish by writing the bundle
 * version to version.txt, which checkForUpdates and isInstalled read. The two setters replace the
 * values computed by init.
 */
package io.toro.coder.integrate.embedded.install;

import com.google.common.base.Objects;

import io.toro.coder.integrate.embedded.EmbeddedIntegrateException;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.xtend.lib.annotations.AccessorType;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

/**
 * Implementation of the installer for embedded Integrate runtimes.
 */
@Component
public class IntegrateRuntimeInstallerImpl implements IntegrateRuntimeInstaller {

	/**
	 * Symbolic name matched against the installed bundles; also used as the plugin segment of the
	 * platform URL.
	 */
	private static final String RUNTIME_BUNDLE_NAME = "io.toro.martini.runtime";

	/**
	 * Text file under the home that holds the installed version string; isInstalled checks only
	 * that it exists.
	 */
	private static final String VERSION_FILE_NAME = "version.txt";

	@Accessors(AccessorType.PUBLIC_SETTER)
	private Path runtimePath;

	@Accessors(AccessorType.PUBLIC_SETTER)
	private Version runtimeBundleVersion;

	/**
	 * Activator method. Computes the initial values of the runtime path and the runtime bundle version.
	 * @param bundleContext The bundle context.
	 */
	@Activate
	private void init(BundleContext bundleContext) {
		try {
			// Get the embedded runtime bundle
			Bundle runtimeBundle = Arrays.stream(bundleContext.getBundles())
				.filter((bundle) -> Objects.equal(bundle.getSymbolicName(), RUNTIME_BUNDLE_NAME))
				.findFirst()
				.orElse(null);
			// findFirst keeps the first bundle with this name in the getBundles array, so later
			// bundles with the same name are ignored.
			if (runtimeBundle == null) {
				throw new EmbeddedIntegrateException("The embedded Martini runtime was not found (bundle name " + RUNTIME_BUNDLE_NAME + ")");
			}
			// Record version
			this.runtimeBundleVersion = runtimeBundle.getVersion();
			// Record runtime path
			URL runtimeUrl = new URL("platform:/plugin/" + RUNTIME_BUNDLE_NAME + "/runtime/");
			URL platformUrl = FileLocator.find(runtimeUrl);
			// resolve turns the platform: URL into a local URL, and its path part becomes the
			// runtime directory that install and update copy from.
			File runtime = new File(FileLocator.resolve(platformUrl).getFile());
			this.runtimePath = runtime.toPath();
		} catch (Throwable e) {
			// sneakyThrow rethrows checked exceptions without declaring them, so the original
			// exception type reaches the caller unchanged.
			throw Exceptions.sneakyThrow(e);
		}
	}

	public boolean checkForUpdates(Path integrateHomePath) {
		try {
			Path versionPath = getVersionPath(integrateHomePath);
			// A home without a version file counts as outdated.
			if (!Files.exists(versionPath)) {
				return true;
			}
			String currentVersionText = new String(Files.readAllBytes(versionPath));
			Version currentVersion = Version.valueOf(currentVersionText);
			// Compares the stored version with the bundle version: stored "1.2.0" against bundle
			// 1.3.0 gives a negative result and returns true, while equal or newer returns false.
			return currentVersion.compareTo(runtimeBundleVersion) < 0;
		} catch (Throwable e) {
			throw Exceptions.sneakyThrow(e);
		}
	}

	@Override
	public void install(Path integrateHomePath, IProgressMonitor progressMonitor) {
		try {
			// The whole home is deleted first, so nothing already in it survives a fresh install.
			FileUtils.deleteDirectory(integrateHomePath.toFile());
			FileUtils.copyDirectory(runtimePath.toFile(), integrateHomePath.toFile());
			// The version is written only after the copy succeeds, so a failed install leaves no
			// version file and isInstalled stays false.
			updateVersion(integrateHomePath);
		} catch (Throwable e) {
			throw Exceptions.sneakyThrow(e);
		}
	}

	public void update(Path integrateHomePath, UpdateOptions options, IProgressMonitor progressMonitor) {
		try {
			// These source paths are used only to recognise specific top-level entries by equality
			// in the filters below.
			Path srcPackagesPath = runtimePath.resolve("packages");
			Path srcDataPath = runtimePath.resolve("data");
			Path srcLogsPath = runtimePath.resolve("logs");
			Path srcConfPath = runtimePath.resolve("conf");
			Path srcLibPath = runtimePath.resolve("lib");
			// Install examples package if requested
			if (options.isOverrideExamplesPackage()) {
				// The examples package is copied here, before the main loop, because the loop
				// skips the whole packages entry when the home already has one.
				Path srcExamplesPackagePath = srcPackagesPath.resolve("examples");
				progressMonitor.subTask("Installing " + runtimePath.relativize(srcExamplesPackagePath));
				copy(srcExamplesPackagePath, runtimePath, integrateHomePath);
				progressMonitor.worked(1);
			}
			// Install each top-level runtime entry
			try (Stream<Path> runtimeEntries = Files.walk(runtimePath, 1)) {
				// Files.walk with depth 1 yields runtimePath itself plus its direct children, so
				// the first filter drops the root. packages, data and logs are copied only when
				// the home lacks them.
				runtimeEntries
					.filter((entry) -> !Objects.equal(entry, runtimePath))
					.filter((entry) -> Objects.equal(entry, srcPackagesPath) ? !Files.exists(integrateHomePath.resolve("packages")) : true)
					.filter((entry) -> Objects.equal(entry, srcDataPath) ? !Files.exists(integrateHomePath.resolve("data")) : true)
					.filter((entry) -> Objects.equal(entry, srcLogsPath) ? !Files.exists(integrateHomePath.resolve("logs")) : true)
					.forEach((entry) -> {
						try {
							progressMonitor.subTask("Installing " + runtimePath.relativize(entry));
							// Deal with configuration directory
							if (Objects.equal(entry, srcConfPath) && Files.exists(integrateHomePath.resolve("conf"))) {
								Path srcGroovyCompilerConfigPath = entry.resolve("ESBGroovyCompilerConfig.groovy");
								Path srcMartiniGroovyCompilerConfigPath = entry.resolve("MartiniGroovyCompilerConfig.groovy");
								Path srcLog4jPropertiesPath = entry.resolve("log4j.properties");
								Path srcPropertiesPath = entry.resolve("properties");
								Path targetConfPath = integrateHomePath.resolve("conf");
								try (Stream<Path> confChildren = Files.walk(entry, 1)) {
									confChildren
										.skip(1)
										.filter((child) -> Objects.equal(child, srcGroovyCompilerConfigPath) ? (!Files.exists(targetConfPath.resolve("ESBGroovyCompilerConfig.groovy")) || options.isOverrideGroovyCompilerConfig()) : true)
										.filter((child) -> Objects.equal(child, srcMartiniGroovyCompilerConfigPath) ? (!Files.exists(targetConfPath.resolve("MartiniGroovyCompilerConfig.groovy")) || options.isOverrideGroovyCompilerConfig()) : true)
										.filter((child) -> Objects.equal(child, srcLog4jPropertiesPath) ? (!Files.exists(targetConfPath.resolve("log4j.properties")) || options.isOverrideLog4jProperties()) : true)
										.filter((child) -> Objects.equal(child, srcPropertiesPath) ? (!Files.exists(targetConfPath.resolve("properties").resolve("application.properties")) || options.isOverrideIntegrateProperties()) : true)
										.forEach((child) -> copy(child, runtimePath, integrateHomePath));
								}
							}
							// Deal with lib directory
							else if (Objects.equal(entry, srcLibPath) && Files.exists(integrateHomePath.resolve("lib"))) {
								Path homeLibPath = integrateHomePath.resolve("lib");
								if (Files.exists(homeLibPath)) {
									Path homeLibExtPath = homeLibPath.resolve("ext");
									// Every child of the home lib except lib/ext is deleted, so
									// jars that the new runtime no longer ships do not remain.
									try (Stream<Path> libChildren = Files.walk(homeLibPath, 1)) {
										libChildren
											.skip(1)
											.filter((child) -> !Objects.equal(child, homeLibExtPath))
											.forEach((child) -> {
												try {
													FileUtils.forceDelete(child.toFile());
												} catch (Throwable e) {
													throw Exceptions.sneakyThrow(e);
												}
											});
									}
								}
								// The source lib children are then copied; ext is copied only when
								// the home has no lib/ext, which keeps any existing one.
								Path srcLibExtDir = srcLibPath.resolve("ext");
								try (Stream<Path> libChildren = Files.walk(entry, 1)) {
									libChildren
										.skip(1)
										.filter((child) -> Objects.equal(child, srcLibExtDir) ? (!Files.exists(integrateHomePath.resolve("lib").resolve("ext"))) : true)
										.forEach((child) -> copy(child, runtimePath, integrateHomePath));
								}
							}
							// Install by path otherwise
							else {
								// Any other entry, including conf or lib when the home lacks them,
								// is copied whole.
								copy(entry, runtimePath, integrateHomePath);
							}
							// Progress advances by one for each top-level entry installed.
							progressMonitor.worked(1);
						} catch (Throwable e) {
							// forEach lambdas cannot throw checked exceptions, so they are
							// rethrown unchecked here.
							throw Exceptions.sneakyThrow(e);
						}
					});
			}
			// If any copy throws, this is skipped and the old version stays, so checkForUpdates
			// still reports an update.
			updateVersion(integrateHomePath);
		} catch (Throwable e) {
			throw Exceptions.sneakyThrow(e);
		}
	}

	@Override
	public boolean isInstalled(Path integrateHomePath) {
		return Files.exists(integrateHomePath.resolve(VERSION_FILE_NAME));
	}

	/**
	 * Updates the current version file.
	 * @param integrateHomePath The Integrate installation path.
	 */
	private void updateVersion(Path integrateHomePath) {
		try {
			// Overwrites the file with the version's string form, for example "1.3.0", encoded
			// with the platform default charset.
			Files.write(getVersionPath(integrateHomePath), runtimeBundleVersion.toString().getBytes());
		} catch (Throwable e) {
			throw Exceptions.sneakyThrow(e);
		}
	}

	/**
	 * Computes the path of the version file.
	 * @param integrateHomePath The Integrate installation path.
	 * @return A valid path.
	 */
	private Path getVersionPath(Path integrateHomePath) {
		return integrateHomePath.resolve(VERSION_FILE_NAME);
	}

	/**
	 * Drop-in replacement for {@link Files#copy(Path, Path, java.nio.file.CopyOption...)} and {@link FileUtils#copyDirectory(File, File)} that handles the necessary path transformations.
	 * @param path The entry to copy.
	 * @param runtimePath The source path.
	 */
	private void copy(Path path, Path runtimePath, Path integrateHomePath) {
		try {
			if (Files.isDirectory(path)) {
				// The target mirrors the entry's location relative to the runtime, e.g.
				// runtime/conf/properties maps to home/conf/properties. An existing target
				// directory is deleted first, so files that are absent from the source do not
				// remain.
				File targetDir = integrateHomePath.resolve(runtimePath.relativize(path)).toFile();
				if (targetDir.exists()) {
					FileUtils.deleteDirectory(targetDir);
				}
				FileUtils.copyDirectory(path.toFile(), targetDir);
			} else if (Files.isRegularFile(path)) {
				// Single files replace any existing target. Paths that are neither directories nor
				// regular files are ignored.
				Files.copy(path, integrateHomePath.resolve(runtimePath.relativize(path)), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (Throwable e) {
			throw Exceptions.sneakyThrow(e);
		}
	}

	public void setRuntimePath(Path runtimePath) {
		this.runtimePath = runtimePath;
	}

	public void setRuntimeBundleVersion(Version runtimeBundleVersion) {
		this.runtimeBundleVersion = runtimeBundleVersion;
	}
	
}
