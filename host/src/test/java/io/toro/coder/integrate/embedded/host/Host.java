/*
 * Starts Launcher in a child JVM and turns its standard input and output into a request and reply
 * channel. A daemon thread appends every output line to a shared list. send and expect search that
 * list from a moving position, polling for up to 60 seconds, so replies and event lines printed at
 * any time can be awaited in the order they appeared.
 */
package io.toro.coder.integrate.embedded.host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Runs the host as README's start command does, on a workspace folder, and talks to its driver.
 */
final class Host {

    final Process process;

    private final PrintWriter commands;

    private final List<String> lines = Collections.synchronizedList(new ArrayList<>());

    /** Where expect looks from: the last command sent, or the line after the last one expected. */
    private int from;

    Host(Path workspace) throws IOException {
        // Relative paths resolve against the test's working directory; the framework jar on the
        // class path lets Launcher start Eclipse OSGi, and standard error goes to the test output.
        process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                "target/classes" + File.pathSeparator + "target/bundles/org.eclipse.osgi.jar", Launcher.class.getName(),
                workspace.toString()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Auto-flush sends each command as soon as println writes it.
        commands = new PrintWriter(process.getOutputStream(), true);
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream())).lines()
                .forEach(lines::add));
        reader.setDaemon(true);
        reader.start();
        // Returns once the driver has set up the workspace and entered its command loop.
        expect("ready");
    }

    /**
     * Sends a command and returns what the driver printed for it, its "done" or "error:" line last.
     */
    List<String> send(String command) {
        // Lines printed before this command, including events not yet expected, are skipped from
        // now on.
        from = lines.size();
        commands.println(command);
        // Only the first word is matched, so "project other" waits for "done project".
        String done = "done " + command.split(" ")[0];
        int end = find(from, line -> line.equals(done) || line.startsWith("error: "));
        // subList is a view, so copying under the list's lock keeps the reader thread from adding
        // lines during the copy.
        synchronized (lines) {
            return new ArrayList<>(lines.subList(from, end + 1));
        }
    }

    void setProperties(Path file, String properties) throws IOException {
        Files.writeString(file, properties);
        send("set-properties " + file);
    }

    /**
     * Waits for a line that matches, printed since the last command or the last line expected.
     */
    String expect(String regex) {
        int index = find(from, line -> line.matches(regex));
        // The next expect starts after this match.
        from = index + 1;
        return lines.get(index);
    }

    int quit() throws InterruptedException {
        commands.println("quit");
        // Fails the test if the host has not exited within 60 seconds.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), "the host did not stop");
        return process.exitValue();
    }

    private int find(int start, Predicate<String> wanted) {
        // One deadline covers the whole search, however many lines arrive that do not match.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        for (int i = start;; i++) {
            // Polls every 20 ms until line i has been printed.
            while (i >= lines.size()) {
                assertTrue(System.nanoTime() < deadline, () -> "no line came that was waited for after " + lines.subList(start, lines.size()));
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            if (wanted.test(lines.get(i))) {
                return i;
            }
        }
    }

    static int freePort() throws IOException {
        // Port 0 lets the system pick a free port; the socket is closed at once, so the port is
        // only known to have been free.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
