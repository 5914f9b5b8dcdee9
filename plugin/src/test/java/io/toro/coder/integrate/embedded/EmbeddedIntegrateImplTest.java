/*
 * Checks that restart and start, called at once on one instance from two threads, both return. A
 * launch proxy set by reflection makes restart's first isTerminated call start a second thread
 * running start. The proxy waits until that thread is parked before letting restart go on.
 */
package io.toro.coder.integrate.embedded;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.junit.jupiter.api.Test;

class EmbeddedIntegrateImplTest {

    private final EmbeddedIntegrateImpl impl = new EmbeddedIntegrateImpl();

    private final AtomicReference<Thread> starter = new AtomicReference<>();

    @Test
    void restartAndStartOnTwoThreadsBothReturn() throws Exception {
        // A port that was free and is now closed, so nothing listens on it.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // A running launch whose runtime no longer listens; while restart holds the lock, start
        // begins on another thread and waits.
        ILaunch launch = (ILaunch) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ILaunch.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "isTerminated" -> {
                        // Only the first isTerminated call spawns the starter; later calls just
                        // report a running launch.
                        if (starter.get() == null) {
                            startOnAnotherThread();
                        }
                        yield false;
                    }
                    // Every attribute reads as the closed port, so any port the implementation
                    // asks the launch for has no listener.
                    case "getAttribute" -> String.valueOf(closedPort);
                    case "getProcesses" -> new IProcess[0];
                    default -> null;
                });
        // Sets the private launch field so the instance sees a running launch without starting a
        // process.
        Field launchField = EmbeddedIntegrateImpl.class.getDeclaredField("launch");
        launchField.setAccessible(true);
        launchField.set(impl, launch);
        Thread restarter = new Thread(() -> {
            try {
                impl.restart();
            } catch (Exception e) {
                // the runtime is not listening: restart fails, as it should
            }
        });
        restarter.start();
        // Ten-second joins make a deadlock show up as a failed assertion instead of a hung test.
        restarter.join(10000);
        assertFalse(restarter.isAlive(), "restart is stuck");
        starter.get().join(10000);
        assertFalse(starter.get().isAlive(), "start is stuck");
    }

    private void startOnAnotherThread() throws InterruptedException {
        Thread thread = new Thread(() -> {
            try {
                impl.start(false);
            } catch (Exception e) {
                // a launch is still running: start fails, as it should
            }
        });
        starter.set(thread);
        thread.start();
        // Returns only once the starter is blocked or waiting, so restart resumes while start is
        // already contending.
        while (thread.getState() != Thread.State.WAITING && thread.getState() != Thread.State.BLOCKED) {
            Thread.sleep(10);
        }
    }
}
