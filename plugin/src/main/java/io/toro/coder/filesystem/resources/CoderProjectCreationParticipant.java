/*
 * One-method contract for work done on a project while it is set up, given a progress monitor.
 */
package io.toro.coder.filesystem.resources;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Takes part in setting up a project.
 */
public interface CoderProjectCreationParticipant {

    void update(IProject project, IProgressMonitor monitor);
}
