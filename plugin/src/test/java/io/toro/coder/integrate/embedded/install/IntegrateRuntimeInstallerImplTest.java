/*
 * Tests the installer against a runtime folder whose files all read "new" and a home whose files
 * read "old". Each test gets a fresh temporary folder. setUp points the installer at the runtime
 * and sets bundle version 2.0.0, which version.txt records and update checks compare against.
 */
package io.toro.coder.integrate.embedded.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Version;

class IntegrateRuntimeInstallerImplTest {

    /**
     * Covers every kind of file the update rules treat differently: properties and Groovy
     * configuration, other conf files, runtime and ext jars, example and core packages, data and
     * logs.
     */
    private static final String[] FILES = {"conf/properties/application.properties", "conf/log4j.properties",
        "conf/ESBGroovyCompilerConfig.groovy", "conf/MartiniGroovyCompilerConfig.groovy", "conf/other.xml",
        "lib/runtime.jar", "lib/ext/ext.jar", "packages/examples/example.groovy", "packages/core/core.groovy",
        "data/data.txt", "logs/runtime.log"};

    @TempDir
    Path dir;

    private final IntegrateRuntimeInstallerImpl installer = new IntegrateRuntimeInstallerImpl();

    private Path home;

    @BeforeEach
    void setUp() throws IOException {
        Path runtime = dir.resolve("runtime");
        // The home is not created here, so each test starts with no installation unless it writes
        // one.
        home = dir.resolve("home");
        for (String file : FILES) {
            write(runtime.resolve(file), "new");
        }
        installer.setRuntimePath(runtime);
        installer.setRuntimeBundleVersion(Version.valueOf("2.0.0"));
    }

    @Test
    void installReplacesTheHomeAndRecordsTheVersion() throws IOException {
        // A file present only in the home shows whether install replaces the folder rather than
        // merging into it.
        write(home.resolve("stale.txt"), "old");
        assertFalse(installer.isInstalled(home));
        installer.install(home, new NullProgressMonitor());
        assertTrue(installer.isInstalled(home));
        assertFalse(Files.exists(home.resolve("stale.txt")));
        for (String file : FILES) {
            assertEquals("new", Files.readString(home.resolve(file)), file);
        }
        // version.txt holds the runtime bundle version as plain text.
        assertEquals("2.0.0", Files.readString(home.resolve("version.txt")));
    }

    @Test
    void checkForUpdatesOnlyWhenTheInstalledVersionIsOlderOrMissing() throws IOException {
        // An update is pending when version.txt is missing; 1.9.9 is older than 2.0.0, while 2.0.0
        // and 2.0.1 are not.
        assertTrue(installer.checkForUpdates(home));
        write(home.resolve("version.txt"), "1.9.9");
        assertTrue(installer.checkForUpdates(home));
        write(home.resolve("version.txt"), "2.0.0");
        assertFalse(installer.checkForUpdates(home));
        write(home.resolve("version.txt"), "2.0.1");
        assertFalse(installer.checkForUpdates(home));
    }

    @Test
    void updateKeepsTheHomesFilesAndReplacesTheRuntimes() throws IOException {
        writeOldHome();
        installer.update(home, new UpdateOptions(), new NullProgressMonitor());
        for (String file : FILES) {
            // Without options only these two runtime files change; configuration, ext jars,
            // packages, data and logs keep the home's copies.
            boolean replaced = file.equals("conf/other.xml") || file.equals("lib/runtime.jar");
            assertEquals(replaced ? "new" : "old", Files.readString(home.resolve(file)), file);
        }
        // lib entries the runtime no longer ships are removed, including a subfolder with its jar,
        // while lib/ext keeps the home's jar.
        assertFalse(Files.exists(home.resolve("lib/removed.jar")));
        assertFalse(Files.exists(home.resolve("lib/removed")));
        // The recorded version moves from 1.0.0 to 2.0.0.
        assertEquals("2.0.0", Files.readString(home.resolve("version.txt")));
    }

    @Test
    void updateOptionsReplaceConfigurationAndExamples() throws IOException {
        writeOldHome();
        UpdateOptions options = new UpdateOptions();
        options.setOverrideExamplesPackage(true);
        options.setOverrideGroovyCompilerConfig(true);
        options.setOverrideLog4jProperties(true);
        options.setOverrideIntegrateProperties(true);
        installer.update(home, options, new NullProgressMonitor());
        for (String file : FILES) {
            // With all four options set, everything is replaced except ext jars, core packages,
            // data and logs.
            boolean kept = file.startsWith("lib/ext") || file.startsWith("packages/core") || file.startsWith("data")
                    || file.startsWith("logs");
            assertEquals(kept ? "old" : "new", Files.readString(home.resolve(file)), file);
        }
    }

    private void writeOldHome() throws IOException {
        for (String file : FILES) {
            write(home.resolve(file), "old");
        }
        // Two extra lib entries absent from the runtime, one a jar and one a folder, for the
        // removal checks.
        write(home.resolve("lib/removed.jar"), "old");
        write(home.resolve("lib/removed/removed.jar"), "old");
        write(home.resolve("version.txt"), "1.0.0");
    }

    private static void write(Path file, String text) throws IOException {
        // Missing parent folders are created first, because Files.writeString does not create
        // them.
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }
}
