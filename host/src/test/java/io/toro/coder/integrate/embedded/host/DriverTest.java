/*
 * End-to-end tests that share one host process for the whole class and drive it through Host,
 * checking replies, events and the files in the runtime home. Because the process is shared, each
 * test leaves the runtime stopped, and the quit test is ordered last because it ends the host. The
 * runtime's HTTP and shutdown ports are set once to free ports before any test runs.
 */
package io.toro.coder.integrate.embedded.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the plug-in, each through the host and its driver; each test leaves the runtime stopped.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DriverTest {

    /**
     * Joined to home by string concatenation, so home + LAUNCH_JAR matches the printed classpath
     * lines exactly.
     */
    private static final String LAUNCH_JAR = "/lib/stubs-1.0.0-SNAPSHOT-toro-launch.jar";

    @TempDir
    static Path dir;

    private static Host host;

    private static Path home;

    private static int httpPort;

    @BeforeAll
    static void startHost() throws IOException {
        host = new Host(dir.resolve("workspace"));
        home = Paths.get(host.send("home").get(0));
        httpPort = Host.freePort();
        // Both ports are written through set-properties before any start, so the runtime binds
        // ports found free just now.
        host.setProperties(dir.resolve("ports.properties"),
                "server.http.port=" + httpPort + "\nshutdown-port=" + Host.freePort() + "\n");
        // Empty files at the top of lib, in lib/ext and one level deeper, plus a non-jar, let the
        // classpath test check which of them are picked up.
        for (String jar : new String[] {"groovy-json.jar", "plain.jar", "readme.txt", "ext/ext.jar", "ext/deeper/deep.jar"}) {
            Files.createDirectories(home.resolve("lib").resolve(jar).getParent());
            Files.createFile(home.resolve("lib").resolve(jar));
        }
    }

    @AfterAll
    static void stopHost() {
        // Descendants are killed first, so a runtime the host launched does not outlive it.
        host.process.descendants().forEach(ProcessHandle::destroyForcibly);
        host.process.destroyForcibly();
    }

    @Test
    void activationInstallsTheRuntimeAndRecordsLocal() {
        assertTrue(home.endsWith(".metadata/.plugins/io.toro.coder.integrate.embedded/martini-runtime"), home.toString());
        assertTrue(Files.exists(home.resolve("version.txt")));
        assertTrue(Files.exists(Paths.get(home + LAUNCH_JAR)));
        // Before any start, the instance is recorded with a numeric port and every flag false
        // except embedded.
        assertTrue(host.send("instance").get(0).matches(
                "local address=localhost:\\d+ embedded=true connected=false secured=false autoReconnect=false"));
    }

    @Test
    void startReportsStartingThenStarted() {
        start("start");
        assertEquals("STARTED", host.send("status").get(0));
        assertTrue(host.send("instance").get(0).startsWith("local address=localhost:" + httpPort + " "));
        stop();
    }

    @Test
    void debugStartsTheRuntimeUnderTheDebugger() {
        start("debug");
        // The debug launch is recognised by the JDWP agent on a child process's command line.
        assertTrue(host.process.descendants().anyMatch(
                runtime -> runtime.info().commandLine().orElse("").contains("-agentlib:jdwp")));
        stop();
    }

    @Test
    void stopShutsTheRuntimeDown() {
        start("start");
        stop();
        assertEquals("STOPPED", host.send("status").get(0));
        // No child process remains once the stop event has been seen.
        assertEquals(0, host.process.descendants().count());
    }

    @Test
    void restartStopsThenStartsAgain() {
        start("start");
        host.send("restart");
        // These must be expected in print order, because each expect moves the search past its
        // match.
        host.expect("event STOPPED exitValue=0");
        host.expect("event STARTING");
        host.expect("event STARTED");
        stop();
    }

    @Test
    void propertiesRoundTripAndThePortPrefersHttps() throws IOException {
        // send returns every printed line, so contains looks for one whole line.
        assertTrue(host.send("properties").contains("server.http.port=" + httpPort));
        assertEquals(String.valueOf(httpPort), host.send("port").get(0));
        int httpsPort = Host.freePort();
        host.setProperties(dir.resolve("https.properties"), "server.https.port=" + httpsPort + "\n");
        assertEquals(String.valueOf(httpsPort), host.send("port").get(0));
        assertTrue(host.send("properties").contains("server.https.port=" + httpsPort));
        assertTrue(Files.readString(home.resolve("data/override.properties")).contains("server.https.port=" + httpsPort));
        // Setting -1 makes port fall back to the HTTP port.
        host.setProperties(dir.resolve("https.properties"), "server.https.port=-1\n");
        assertEquals(String.valueOf(httpPort), host.send("port").get(0));
    }

    @Test
    void classpathListsTheRuntimeJarsOnceWithTheirAttachments() {
        assertEquals(List.of("done project"), host.send("project other"));
        // Running project twice checks that the runtime jars are still listed only once.
        assertEquals(List.of("done project"), host.send("project other"));
        List<String> other = host.send("classpath other");
        // Both sides are sorted because classpath order is not asserted; groovy lines are checked
        // on their own because their attachment paths vary.
        assertEquals(Stream.of("/other source=null []",
                home + LAUNCH_JAR + " source=null [javadoc_location=https://javadocs.vendor.example/martini/latest]",
                home + "/lib/plain.jar source=null []", "done classpath").sorted().collect(Collectors.toList()),
                other.stream().filter(line -> !line.contains("groovy")).sorted().collect(Collectors.toList()));
        assertTrue(other.stream().anyMatch(line -> line.matches(
                home + "/lib/groovy-json.jar source=.*/groovy-sources.jar \\[javadoc_location=jar:file:.*/groovy-javadoc.jar!/]")));

        start("start");
        List<String> local = host.send("classpath");
        // Once started, the local project's classpath holds lib/ext jars but neither deeper jars
        // nor non-jar files.
        assertTrue(local.contains(home + "/lib/ext/ext.jar source=null []"));
        assertFalse(local.stream().anyMatch(line -> line.contains("deep.jar") || line.contains("readme")));
        stop();
    }

    @Test
    void refusesWhatTheRuntimesStateDoesNotAllow() {
        assertEquals("error: No embedded Martini instance is currently running", host.send("stop").get(0));
        assertEquals("error: No embedded Martini instance is currently running", host.send("restart").get(0));
        start("start");
        assertEquals("error: An embedded Martini instance is already running", host.send("start").get(0));
        stop();
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void quitShutsTheRuntimeDownWithTheHost() throws InterruptedException {
        start("start");
        List<ProcessHandle> runtime = host.process.descendants().collect(Collectors.toList());
        assertFalse(runtime.isEmpty());
        assertEquals(0, host.quit());
        for (ProcessHandle process : runtime) {
            // Every runtime process seen before quitting must exit within 30 seconds.
            process.onExit().orTimeout(30, TimeUnit.SECONDS).join();
        }
    }

    /**
     * Returns only after STARTED, so the next step sees a running runtime.
     */
    private static void start(String command) {
        host.send(command);
        host.expect("event STARTING");
        host.expect("event STARTED");
    }

    private static void stop() {
        host.send("stop");
        // The exit value 0 in the event shows that the runtime shut down normally.
        host.expect("event STOPPED exitValue=0");
    }
}
