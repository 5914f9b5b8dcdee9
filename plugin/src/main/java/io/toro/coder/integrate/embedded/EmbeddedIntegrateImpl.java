/*
 * Runs an embedded server runtime as an Eclipse Java application launch and tracks its lifecycle.
 * On activation it installs the runtime into the bundle's state location if it is missing. It then
 * chains an autosaving override properties file in front of a read-only main properties file and
 * registers a "local" instance in the instance store. start, stop and restart share one
 * ReentrantLock; stopping sends a command to a localhost shutdown socket, and the launch listener
 * later reports the termination, publishes STOPPED with the exit value and, if a restart was
 * requested, launches again in the same mode.
 */
package io.toro.coder.integrate.embedded;

import com.google.common.base.Objects;

import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceStore;
import io.toro.coder.integrate.embedded.config.EmbeddedIntegrateProjectCreationParticipant;
import io.toro.coder.integrate.embedded.install.IntegrateRuntimeInstaller;
import io.toro.coder.xtend.common.annotations.Logger;
import io.toro.properties.ToroProperties;
import io.toro.properties.ToroPropertiesBuilders;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.SocketException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.ILaunchesListener2;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.RuntimeProcess;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Pair;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.osgi.framework.BundleContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.slf4j.LoggerFactory;

/**
 * Declared immediate, so activation, and with it any runtime install, runs as soon as the three
 * references are bound rather than on first use.
 */
@Logger
@Component(immediate=true)
public class EmbeddedIntegrateImpl implements EmbeddedIntegrate, ILaunchesListener2 {

    /**
     * Package-private so StartupLogListener can match it; the status moves to STARTED only when
     * one chunk of process output contains this exact text.
     */
    static final String STARTED_LOG_LINE = "[DefaultPackageManager] Martini Package 'core' started";

    private static final String MAIN_CLASS = "io.toro.martini.launch.Main";

    /**
     * Launch attribute holding the shutdown port chosen at start, so internalShutdown contacts the
     * port the running process got even if the properties change afterwards.
     */
    private static final String LAUNCH_ATTR_SHUTDOWN_PORT = "shutdownPort";

    /**
     * Must be reentrant: restart calls stop, stop calls internalShutdown, and launchesTerminated
     * calls start, each taking this lock again on the same thread.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Current launch, or null when none was started. It is reset to null when its termination is
     * reported or when a launch yields no process.
     */
    private ILaunch launch;

    private Path integrateHomePath;

    private ToroProperties integrateProperties;

    /**
     * Written by setStatus and setStopped; getStatus reads it without taking the lock.
     */
    private EmbeddedIntegrate.Status status = EmbeddedIntegrate.Status.STOPPED;

    /**
     * Lets start add the launch listener once; dispose removes it only if it was added.
     */
    private boolean launchListenerAdded;

    /**
     * Set by restart and consumed in launchesTerminated, which then starts a new launch in the
     * ended launch's mode.
     */
    private AtomicBoolean restartNext = new AtomicBoolean();

    /**
     * Lets only one internalShutdown run at a time; a second call while the flag is set returns at
     * once.
     */
    private AtomicBoolean shuttingDown = new AtomicBoolean();

    @Reference
    private IntegrateInstanceStore integrateInstanceStore;

    @Reference
    private IntegrateRuntimeInstaller runtimeInstaller;

    @Reference
    private EventAdmin eventAdmin;

    private static final org.slf4j.Logger logger = LoggerFactory.getLogger(EmbeddedIntegrateImpl.class);

    @Activate
    public void init(final BundleContext bundleContext) {
        // The runtime lives in a martini-runtime folder under this bundle's state location, so
        // every later path is resolved from here.
        this.integrateHomePath = Platform.getStateLocation(bundleContext.getBundle()).append("martini-runtime").toFile().toPath();
        if (!this.runtimeInstaller.isInstalled(this.integrateHomePath)) {
            try {
                final NullProgressMonitor progressMonitor = new NullProgressMonitor();
                // Install failures that are exceptions are only logged, so activation still
                // finishes; start then refuses to launch while isInstalled reports false. Other
                // throwables are rethrown unchanged.
                this.runtimeInstaller.install(this.integrateHomePath, progressMonitor);
            } catch (final Throwable _t) {
                if (_t instanceof Exception) {
                    final Exception e = (Exception)_t;
                    EmbeddedIntegrateImpl.logger.error("Failed to install Martini runtime", e);
                } else {
                    throw Exceptions.sneakyThrow(_t);
                }
            }
        }
        final ToroProperties mainProperties = ToroPropertiesBuilders.fileBased(this.integrateHomePath.resolve("conf").resolve("properties").resolve("application.properties")).readOnly().build();
        final ToroProperties overrideProperties = ToroPropertiesBuilders.fileBased(this.integrateHomePath.resolve("data").resolve("override.properties")).autoSave().build();
        // The override file is placed first in the chain and the read-only main file second.
        this.integrateProperties = ToroPropertiesBuilders.chain(overrideProperties).next(mainProperties).build();
        // Registers or refreshes the "local" instance at activation, so it is present before the
        // runtime is ever started.
        this.updateEmbeddedInstance();
    }

    @Deactivate
    public void dispose() {
        // Terminates any launch still held, then detaches the launch listener only if start
        // attached it.
        try {
            if ((this.launch != null)) {
                this.launch.terminate();
            }
            if (this.launchListenerAdded) {
                DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(this);
            }
        } catch (Throwable _e) {
            throw Exceptions.sneakyThrow(_e);
        }
    }

    @Override
    public void start(final boolean debugMode) throws EmbeddedIntegrateException {
        try {
            this.lock.lock();
            try {
                // Only one live launch is allowed; a launch left in the field that has already
                // terminated does not block a new start.
                if (((this.launch != null) && (!this.launch.isTerminated()))) {
                    throw new EmbeddedIntegrateException("An embedded Martini instance is already running");
                }
                // The runtime may be missing if the install at activation failed.
                if (!this.runtimeInstaller.isInstalled(this.integrateHomePath)) {
                    StringConcatenation _builder = new StringConcatenation();
                    _builder.append("The Martini runtime is not installed at ");
                    _builder.append(this.integrateHomePath);
                    throw new EmbeddedIntegrateException(_builder.toString());
                }
                final ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
                if ((!this.launchListenerAdded)) {
                    launchManager.addLaunchListener(this);
                    this.launchListenerAdded = true;
                }
                final ILaunchConfigurationType launchType = launchManager.getLaunchConfigurationType(IJavaLaunchConfigurationConstants.ID_JAVA_APPLICATION);
                // A new unsaved configuration (null container) is built on every start, so no
                // stale launch settings carry over.
                final ILaunchConfigurationWorkingCopy wc = launchType.newInstance(null, "martini-runtime");
                // Termination is disabled in the configuration; the process decorator and the
                // debug target change below make termination go through the shutdown command.
                wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_ALLOW_TERMINATE, false);
                wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, "local");
                StringConcatenation _builder_1 = new StringConcatenation();
                // The argument is quoted so a home path with spaces stays one VM argument, e.g.
                // home /ws/state/martini-runtime gives
                // "-Dpackages.home=/ws/state/martini-runtime/packages".
                _builder_1.append("\"-Dpackages.home=");
                final Path packagesPath = this.getHome().resolve("packages");
                _builder_1.append(packagesPath);
                _builder_1.append("\"");
                wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS, _builder_1.toString());
                wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, EmbeddedIntegrateImpl.MAIN_CLASS);
                // Refreshes the "local" instance's address and https flag from the current
                // properties before launching.
                this.updateEmbeddedInstance();
                final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
                final IProject project = root.getProject("local");
                // The "local" project named in the configuration is opened if needed before the
                // participant updates it and the launch uses it.
                if (!project.isOpen()) {
                    project.open(null);
                }
                final EmbeddedIntegrateProjectCreationParticipant participant = new EmbeddedIntegrateProjectCreationParticipant();
                final NullProgressMonitor progressMonitor_1 = new NullProgressMonitor();
                participant.update(project, progressMonitor_1);
                EmbeddedIntegrateImpl.logger.info("Starting embedded Martini");
                String mode = null;
                if (debugMode) {
                    mode = "debug";
                } else {
                    mode = "run";
                }
                this.launch = wc.launch(mode, null);
                // A launch counts as failed if it is null, already terminated or has no process.
                // The field is cleared so the next start is not blocked by it.
                if ((((this.launch == null) || this.launch.isTerminated()) || ((List<IProcess>)Conversions.doWrapArray(this.launch.getProcesses())).isEmpty())) {
                    this.launch = null;
                    throw new EmbeddedIntegrateException("Failed to launch embedded Martini");
                }
                // Stored as a string launch attribute; with shutdown-port unset the port is 8081.
                this.launch.setAttribute(EmbeddedIntegrateImpl.LAUNCH_ATTR_SHUTDOWN_PORT, Integer.valueOf(this.integrateProperties.getInt("shutdown-port", 8081)).toString());
                final IProcess firstProcess = IterableExtensions.<IProcess>head(((Iterable<IProcess>)Conversions.doWrapArray(this.launch.getProcesses())));
                // The first process is cast to RuntimeProcess to reach its output stream monitor.
                final RuntimeProcess process = ((RuntimeProcess) firstProcess);
                final IStreamMonitor outputMonitor = process.getStreamsProxy().getOutputStreamMonitor();
                // The listener flips the status to STARTED when the startup line is printed.
                final StartupLogListener listener = new StartupLogListener(this);
                outputMonitor.addListener(listener);
                // Swap the launch's process for a decorator so that terminating it sends a shutdown command first
                try {
                    // Reaches the launch's non-public fProcesses list by reflection. Any exception
                    // is only logged as a warning, and the plain process stays in place.
                    Field _declaredField = this.launch.getClass().getDeclaredField("fProcesses");
                    final Procedures.Procedure1<Field> _function = (Field it) -> {
                        it.setAccessible(true);
                    };
                    final Field processesField = ObjectExtensions.<Field>operator_doubleArrow(_declaredField, _function);
                    if ((processesField != null)) {
                        final Object processes = processesField.get(this.launch);
                        if ((processes instanceof List<?>)) {
                            ((List<?>)processes).remove(process);
                            final RuntimeProcessDecorator decorator = new RuntimeProcessDecorator(this, process);
                            ((List<RuntimeProcessDecorator>)processes).add(decorator);
                        }
                    }
                } catch (final Throwable _t) {
                    if (_t instanceof Exception) {
                        EmbeddedIntegrateImpl.logger.warn("Failed to override the launch\'s processes list");
                    } else {
                        throw Exceptions.sneakyThrow(_t);
                    }
                }
                try {
                    // In run mode a launch has no debug target, so head returns null and this step
                    // is skipped. In debug mode the non-public setSupportsTerminate is called with
                    // false, and if it is missing a warning is logged.
                    final IDebugTarget debugTarget = IterableExtensions.<IDebugTarget>head(((Iterable<IDebugTarget>)Conversions.doWrapArray(this.launch.getDebugTargets())));
                    if ((debugTarget != null)) {
                        Method _declaredMethod = debugTarget.getClass().getDeclaredMethod("setSupportsTerminate", boolean.class);
                        final Procedures.Procedure1<Method> _function_1 = (Method it) -> {
                            try {
                                it.setAccessible(true);
                                it.invoke(debugTarget, false);
                            } catch (final Throwable _t_1) {
                                throw Exceptions.sneakyThrow(_t_1);
                            }
                        };
                        ObjectExtensions.<Method>operator_doubleArrow(_declaredMethod, _function_1);
                    }
                } catch (final Throwable _t) {
                    if (_t instanceof Exception) {
                        EmbeddedIntegrateImpl.logger.warn("Failed to disable the debug target termination");
                    } else {
                        throw Exceptions.sneakyThrow(_t);
                    }
                }
                // Status remains STARTING until StartupLogListener sees the startup line.
                this.setStatus(EmbeddedIntegrate.Status.STARTING);
            } finally {
                this.lock.unlock();
            }
        } catch (Throwable _e) {
            // Rethrows whatever was caught as is, so EmbeddedIntegrateException reaches callers
            // unwrapped.
            throw Exceptions.sneakyThrow(_e);
        }
    }

    @Override
    public void restart() throws EmbeddedIntegrateException {
        // The lock is taken before the try, so the finally clause always has a lock to release.
        this.lock.lock();
        ILaunch launch = this.launch;
        try {
            if (((launch == null) || launch.isTerminated())) {
                throw new EmbeddedIntegrateException("No embedded Martini instance is currently running");
            }
            // the restart happens once the terminated launch is reported
            this.restartNext.compareAndSet(false, true);
            EmbeddedIntegrateImpl.logger.info("Restarting embedded Martini");
            // stop runs while this thread still holds the lock, and the reentrant lock allows it.
            this.stop();
        } catch (final Throwable _t) {
            if (_t instanceof EmbeddedIntegrateException) {
                final EmbeddedIntegrateException e = (EmbeddedIntegrateException)_t;
                // When stopping fails, the pending restart is cleared so a later unrelated
                // termination does not start the runtime again.
                this.restartNext.compareAndSet(true, false);
                throw e;
            } else {
                throw Exceptions.sneakyThrow(_t);
            }
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public void stop() throws EmbeddedIntegrateException {
        this.lock.lock();
        // The launch is captured before the try so the failure path below can reach its process.
        ILaunch launch = this.launch;
        try {
            if (((launch == null) || launch.isTerminated())) {
                throw new EmbeddedIntegrateException("No embedded Martini instance is currently running");
            }
            EmbeddedIntegrateImpl.logger.info("Stopping embedded Martini");
            // Sends the shutdown command and waits for the runtime to close the connection.
            this.internalShutdown();
        } catch (final Throwable _t) {
            // If the shutdown socket cannot be reached or fails, the process is killed through the
            // decorator, but only when start managed to swap it in; the error is then reported
            // wrapped.
            if (_t instanceof IOException) {
                final IOException e = (IOException)_t;
                if (launch != null) {
                    final IProcess process = IterableExtensions.<IProcess>head(((Iterable<IProcess>)Conversions.doWrapArray(launch.getProcesses())));
                    if ((process instanceof RuntimeProcessDecorator)) {
                        ((RuntimeProcessDecorator)process).forceTerminate();
                    }
                }
                throw new EmbeddedIntegrateException("Failed to stop Martini instance", e);
            } else {
                throw Exceptions.sneakyThrow(_t);
            }
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public EmbeddedIntegrate.Status getStatus() {
        return this.status;
    }

    @Override
    public Path getHome() {
        return this.integrateHomePath;
    }

    @Override
    public int getPort() {
        // The HTTPS port takes precedence: server.https.port=8443 gives 8443, while if it is unset
        // server.http.port is used, or 8080 when that is unset too.
        int port = this.integrateProperties.getInt("server.https.port", -1);
        if ((port == (-1))) {
            port = this.integrateProperties.getInt("server.http.port", 8080);
        }
        return port;
    }

    @Override
    public void saveProperties(final InputStream inputStream) {
        // Text is decoded with the platform default charset, and the stream is left open for the
        // caller.
        final InputStreamReader reader = new InputStreamReader(inputStream);
        this.integrateProperties.read(reader);
    }

    @Override
    public void getProperties(final OutputStream outputStream) {
        // Reloaded from disk first so the written text reflects the current file contents.
        this.integrateProperties.reload();
        final OutputStreamWriter writer = new OutputStreamWriter(outputStream);
        this.integrateProperties.write(writer);
    }

    /**
     * Stores the status and publishes it synchronously under key "data" on
     * topic/integrate/embedded. It is called from start under the lock and from the output
     * listener without it.
     */
    void setStatus(final EmbeddedIntegrate.Status status) {
        this.status = status;
        final Pair<String, EmbeddedIntegrate.Status> _mappedTo = Pair.<String, EmbeddedIntegrate.Status>of("data", status);
        final Event event = new Event("topic/integrate/embedded", Collections.<String, EmbeddedIntegrate.Status>unmodifiableMap(CollectionLiterals.<String, EmbeddedIntegrate.Status>newHashMap(_mappedTo)));
        this.eventAdmin.sendEvent(event);
    }

    /**
     * Publishes on the same topic as setStatus, adding the process exit value under "exitValue"
     * beside the STOPPED status.
     */
    void setStopped(final int exitValue) {
        this.status = EmbeddedIntegrate.Status.STOPPED;
        final Pair<String, EmbeddedIntegrate.Status> _mappedTo = Pair.<String, EmbeddedIntegrate.Status>of("data", this.status);
        final Pair<String, Integer> _mappedTo_1 = Pair.<String, Integer>of("exitValue", Integer.valueOf(exitValue));
        final Event event = new Event("topic/integrate/embedded", Collections.<String, Object>unmodifiableMap(CollectionLiterals.<String, Object>newHashMap(_mappedTo, _mappedTo_1)));
        this.eventAdmin.sendEvent(event);
    }

    private boolean useHttps() {
        // Uses the same -1 sentinel as getPort: any configured https port means secured.
        return this.integrateProperties.getInt("server.https.port", (-1)) != (-1);
    }

    /**
     * Reloads properties, then reuses the stored "local" instance or creates one, and overwrites
     * its flags and address before storing it. For example, https port 8443 gives address
     * localhost:8443 with secured true. Connected is reset to false on each call.
     */
    private void updateEmbeddedInstance() {
        this.integrateProperties.reload();
        final Supplier<IntegrateInstance> _function = () -> {
            StringConcatenation _builder = new StringConcatenation();
            _builder.append("localhost:");
            int _port = this.getPort();
            _builder.append(_port);
            return new IntegrateInstance("local", _builder.toString());
        };
        final IntegrateInstance local = this.integrateInstanceStore.getInstanceByName("local").orElseGet(_function);
        local.setEmbedded(true);
        local.setConnected(false);
        local.setSecured(this.useHttps());
        StringConcatenation _builder = new StringConcatenation();
        _builder.append("localhost:");
        int _port = this.getPort();
        _builder.append(_port);
        local.setAddress(_builder.toString());
        local.setAutoReconnect(false);
        this.integrateInstanceStore.putInstance(local);
    }

    /**
     * Only terminations are acted on; added, changed and removed launches are ignored.
     */
    @Override
    public void launchesAdded(final ILaunch[] launches) {
    }

    @Override
    public void launchesChanged(final ILaunch[] launches) {
    }

    @Override
    public void launchesRemoved(final ILaunch[] launches) {
    }

    @Override
    public void launchesTerminated(final ILaunch[] launches) {
        try {
            // The field is read once so the match and the later cleanup use the same launch even
            // if another thread changes the field.
            final ILaunch launch = this.launch;
            final Functions.Function1<ILaunch, Boolean> _function = (ILaunch it) -> {
                return Objects.equal(it, launch);
            };
            boolean _exists = IterableExtensions.<ILaunch>exists(((Iterable<ILaunch>)Conversions.doWrapArray(launches)), _function);
            // Terminations of unrelated launches in the workspace are ignored.
            if (_exists) {
                this.lock.lock();
                try {
                    final IProcess process = IterableExtensions.<IProcess>head(((Iterable<IProcess>)Conversions.doWrapArray(launch.getProcesses())));
                    // The first process's exit value goes into the STOPPED event.
                    this.setStopped(process.getExitValue());
                    // The ended launch is removed from the manager and the field is cleared before
                    // any restart, so start's already-running check passes.
                    DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
                    this.launch = null;
                    if (this.restartNext.get()) {
                        this.restartNext.compareAndSet(true, false);
                        final String launchMode = launch.getLaunchMode();
                        // The mode is read from the ended launch, so a debug session restarts in
                        // debug and a run restarts in run.
                        final boolean isDebug = Objects.equal(launchMode, "debug");
                        this.start(isDebug);
                    }
                } finally {
                    this.lock.unlock();
                }
            }
        } catch (Throwable _e) {
            throw Exceptions.sneakyThrow(_e);
        }
    }

    void internalShutdown() throws IOException {
        try {
            // A call made while another shutdown is still in progress returns at once without
            // taking the lock or touching the socket.
            if (!this.shuttingDown.compareAndSet(false, true)) {
                return;
            }
            this.lock.lock();
            Integer shutdownPortValue = null;
            // Uses the port recorded on the launch at start; without a launch or attribute it
            // reloads properties and uses shutdown-port, or 8081 when unset.
            if (((this.launch != null) && (!StringUtils.isBlank(this.launch.getAttribute(EmbeddedIntegrateImpl.LAUNCH_ATTR_SHUTDOWN_PORT))))) {
                shutdownPortValue = Integer.valueOf(this.launch.getAttribute(EmbeddedIntegrateImpl.LAUNCH_ATTR_SHUTDOWN_PORT));
            } else {
                this.integrateProperties.reload();
                shutdownPortValue = this.integrateProperties.getInt("shutdown-port", 8081);
            }
            try {
                try (Socket socket = new Socket("localhost", shutdownPortValue.intValue())) {
                    // Ask the runtime to shut down and block until it closes the connection
                    socket.getOutputStream().write("SHUTWAIT".getBytes());
                    try {
                        // read blocks until the runtime sends a byte or closes the connection;
                        // either one counts as a completed shutdown.
                        socket.getInputStream().read();
                        return;
                    } catch (final Throwable _t) {
                        if (_t instanceof SocketException) {
                            final SocketException e = (SocketException)_t;
                            // On Windows the closing runtime may reset the connection instead
                            if (Objects.equal(Platform.getOS(), Platform.OS_WIN32) && e.getMessage() != null
                                    && e.getMessage().contains("Connection reset")) {
                                return;
                            }
                            // Any other socket error propagates as an IOException, which makes
                            // stop force-terminate the process.
                            throw e;
                        } else {
                            throw Exceptions.sneakyThrow(_t);
                        }
                    }
                }
            } finally {
                // Releases the lock and clears the in-progress flag whether the shutdown succeeded
                // or failed, so later shutdowns can run.
                this.lock.unlock();
                this.shuttingDown.compareAndSet(true, false);
            }
        } catch (Throwable _e) {
            throw Exceptions.sneakyThrow(_e);
        }
    }
}
