/*
 * Stand-in for the embedded runtime's main class: it prints the line that marks the runtime as
 * started, then serves the shutdown port until it is sent "SHUTWAIT", and exits 0.
 */
package io.toro.martini.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        Path home = Paths.get(System.getProperty("packages.home")).getParent();
        // As the plug-in reads it: data/override.properties over conf/properties/application.properties
        Properties properties = new Properties();
        for (Path file : new Path[] {home.resolve("conf/properties/application.properties"), home.resolve("data/override.properties")}) {
            if (Files.exists(file)) {
                try (InputStream in = Files.newInputStream(file)) {
                    properties.load(in);
                }
            }
        }
        int shutdownPort = Integer.parseInt(properties.getProperty("shutdown-port", "8081").trim());
        try (ServerSocket server = new ServerSocket(shutdownPort, 50, InetAddress.getByName("localhost"))) {
            // A real runtime takes a while to start its packages; the plug-in only sees output that
            // comes after its launch call has returned.
            Thread.sleep(1000);
            System.out.println("[DefaultPackageManager] Martini Package 'core' started");
            while (true) {
                try (Socket socket = server.accept()) {
                    if ("SHUTWAIT".equals(new String(socket.getInputStream().readNBytes(8)))) {
                        break;
                    }
                }
            }
        }
        System.exit(0);
    }
}
