/*
 * Wraps the RuntimeProcess that EmbeddedIntegrateImpl.start swaps into the launch's process list,
 * so that terminating the launch calls internalShutdown instead of killing the JVM. terminate
 * tries the shutdown port first and falls back to forceTerminate, which calls terminate on the
 * wrapped process. EmbeddedIntegrateImpl.stop also calls forceTerminate directly when the shutdown
 * command fails. The query and attribute methods shown pass straight through, so exit values and
 * streams come from the original process.
 */
package io.toro.coder.integrate.embedded;

import io.toro.coder.xtend.common.annotations.Logger;

import java.io.IOException;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.eclipse.debug.core.model.RuntimeProcess;
import org.eclipse.xtend.lib.annotations.AccessorType;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtend.lib.annotations.Delegate;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.slf4j.LoggerFactory;

/**
 * Stands in for the launch's RuntimeProcess so that terminating the launch sends the shutdown
 * command instead of killing the process. Every other call is forwarded to the wrapped process.
 */
@Accessors(AccessorType.NONE)
@Logger
class RuntimeProcessDecorator extends PlatformObject implements IProcess {
    /**
     * Used only to reach internalShutdown. That method takes the component's lock, and it returns
     * at once if another shutdown is already in progress.
     */
    private final EmbeddedIntegrateImpl impl;

    /**
     * Owns the real OS process; isTerminated, getExitValue and forceTerminate all read from it or
     * act on it.
     */
    @Delegate
    private final RuntimeProcess delegate;

    /**
     * Does nothing if already terminated. An IOException from the shutdown command falls back to
     * forceTerminate; other failures propagate.
     */
    @Override
    public void terminate() throws DebugException {
        if (!this.isTerminated()) {
            try {
                RuntimeProcessDecorator.logger.info("Terminating embedded Martini");
                // If another shutdown is already running, this returns without contacting the
                // runtime, so terminate returns normally without waiting for the process to exit.
                this.impl.internalShutdown();
            } catch (final Throwable _t) {
                if (_t instanceof IOException) {
                    final IOException e = (IOException)_t;
                    RuntimeProcessDecorator.logger.error("Failed to properly terminate embedded Martini launch with a shutdown command, now attempting to kill the process", e);
                    this.forceTerminate();
                } else {
                    throw Exceptions.sneakyThrow(_t);
                }
            }
        }
    }

    /**
     * Kills the wrapped process directly, without the shutdown command. Does nothing if it has
     * already terminated.
     */
    void forceTerminate() {
        try {
            if (!this.delegate.isTerminated()) {
                this.delegate.terminate();
            }
        } catch (Throwable _e) {
            throw Exceptions.sneakyThrow(_e);
        }
    }

    private static final org.slf4j.Logger logger = LoggerFactory.getLogger(RuntimeProcessDecorator.class);

    public RuntimeProcessDecorator(final EmbeddedIntegrateImpl impl, final RuntimeProcess delegate) {
        super();
        this.impl = impl;
        this.delegate = delegate;
    }

    @Override
    public <T> T getAdapter(final Class<T> adapter) {
        // Forwarded instead of using PlatformObject's own adapter lookup, so adapters resolve as
        // they would for the wrapped process.
        return this.delegate.getAdapter(adapter);
    }

    @Override
    public String getLabel() {
        return this.delegate.getLabel();
    }

    @Override
    public ILaunch getLaunch() {
        return this.delegate.getLaunch();
    }

    @Override
    public IStreamsProxy getStreamsProxy() {
        return this.delegate.getStreamsProxy();
    }

    @Override
    public void setAttribute(final String key, final String value) {
        this.delegate.setAttribute(key, value);
    }

    @Override
    public String getAttribute(final String key) {
        return this.delegate.getAttribute(key);
    }

    @Override
    public int getExitValue() throws DebugException {
        return this.delegate.getExitValue();
    }

    @Override
    public boolean canTerminate() {
        return this.delegate.canTerminate();
    }

    @Override
    public boolean isTerminated() {
        // Reflects the wrapped process, so terminate and the launch see the process as terminated
        // only once the real process has exited.
        return this.delegate.isTerminated();
    }
}
