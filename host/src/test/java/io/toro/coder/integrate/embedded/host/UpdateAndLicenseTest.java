/*
 * Starts a second host on a workspace of its own to test the update and licence commands, and
 * quits it after all tests have run.
 */
package io.toro.coder.integrate.embedded.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The runtime update and licence jobs, through the host and its driver.
 */
class UpdateAndLicenseTest {

    @TempDir
    static Path dir;

    private static Host host;

    @BeforeAll
    static void startHost() throws IOException {
        host = new Host(dir.resolve("workspace"));
    }

    @AfterAll
    static void stopHost() throws InterruptedException {
        host.quit();
    }

    @Test
    void updateBringsAnOlderHomeUpToDateAndKeepsItsData() throws IOException {
        Path home = Paths.get(host.send("home").get(0));
        // An older version and a data file make check-updates report true, and let the test see
        // that the update keeps data.
        Files.writeString(home.resolve("version.txt"), "0.9.0");
        Files.writeString(home.resolve("data/kept.txt"), "kept");
        assertEquals(List.of("true", "done check-updates"), host.send("check-updates"));
        // Only the log4j option is set; the command prints nothing but its done line.
        assertEquals(List.of("done update"), host.send("update log4j"));
        // After the update the home records the current version, so no update is pending.
        assertEquals(List.of("false", "done check-updates"), host.send("check-updates"));
        assertEquals("kept", Files.readString(home.resolve("data/kept.txt")));
    }

    @Test
    void theLicenceServerRefusesEverySync() {
        // With both credentials the refused request carried an Authorization header; with a
        // missing password, or no credentials, it carried none.
        assertEquals(List.of("error: The licence server refused the callback (headers: [Authorization])"),
                host.send("sync-license user secret"));
        assertEquals(List.of("error: The licence server refused the callback (headers: [])"), host.send("sync-license"));
        assertEquals(List.of("error: The licence server refused the callback (headers: [])"), host.send("sync-license user"));
        // After the failed syncs no licence is known, and the product key prints as null.
        assertEquals(List.of("no licence", "done license"), host.send("license"));
        assertEquals(List.of("null", "done product-key"), host.send("product-key"));
    }
}
