/*
 * JDT calls initialize when a project's classpath refers to a container path. Only the ID path is
 * resolved; other paths are ignored. For a match, a new IntegrateLibClasspathContainer is built
 * for that single project, with its embedded flag taken from the project's name.
 */
package io.toro.coder.integrate.embedded.config;

import com.google.common.base.Objects;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

@SuppressWarnings("all")
public class IntegrateLibClasspathContainerInitializer extends ClasspathContainerInitializer {
  @Override
  public void initialize(final IPath containerPath, final IJavaProject javaProject) throws CoreException {
    final Path libPath = new Path(IntegrateLibClasspathContainer.ID);
    boolean matches = Objects.equal(containerPath, libPath);
    if (matches) {
      String _name = javaProject.getProject().getName();
      // Objects.equal uses String.equals, so only a project named exactly "local", matching case,
      // counts as embedded.
      boolean embedded = Objects.equal("local", _name);
      IntegrateLibClasspathContainer container = new IntegrateLibClasspathContainer(embedded);
      // The container is bound to just this project, so each project gets its own embedded flag.
      // No progress monitor is passed.
      JavaCore.setClasspathContainer(containerPath, 
        new IJavaProject[] { javaProject }, 
        new IClasspathContainer[] { container }, 
        null);
    }
  }
}
