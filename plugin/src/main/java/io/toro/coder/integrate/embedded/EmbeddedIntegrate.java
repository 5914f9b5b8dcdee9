/*
 * Contract for controlling the embedded runtime: start, optionally under the debugger, stop and
 * restart, plus its status, home folder, port and properties, read and written as streams.
 */
package io.toro.coder.integrate.embedded;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;

/**
 * The runtime embedded in the workspace, run as a Java launch.
 */
public interface EmbeddedIntegrate {

    /**
     * STARTING lies between STOPPED and STARTED while a launch comes up.
     */
    enum Status {
        STOPPED, STARTING, STARTED
    }

    void start(boolean debugMode) throws EmbeddedIntegrateException;

    void stop() throws EmbeddedIntegrateException;

    void restart() throws EmbeddedIntegrateException;

    Status getStatus();

    Path getHome();

    int getPort();

    void saveProperties(InputStream inputStream);

    void getProperties(OutputStream outputStream);
}
