/*
 * Makes sure a project's raw Java classpath contains the runtime library container whose path is
 * IntegrateLibClasspathContainer.ID. participate changes nothing. afterCreation does the work, and
 * update runs it again. Because the entry is appended only when no existing entry has the same
 * path, repeated calls leave the classpath unchanged after the first.
 */
package io.toro.coder.integrate.embedded.config;

import com.google.common.base.Objects;

import io.toro.coder.filesystem.resources.CoderProjectCreationParticipant;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

@SuppressWarnings("all")
public class EmbeddedIntegrateProjectCreationParticipant implements CoderProjectCreationParticipant {
  /**
   * Leaves the description, natures and commands as they are. All setup happens in afterCreation,
   * once the project exists.
   */
  public void participate(final IProjectDescription projectDescription, final List<String> natures, final List<ICommand> commands) {
  }

  public void afterCreation(final IProject project, final IProgressMonitor monitor) {
    try {
      final IJavaProject javaProject = JavaCore.create(project);
      final Path libPath = new Path(IntegrateLibClasspathContainer.ID);
      // Copies the raw classpath into a mutable list so that one entry can be appended before it
      // is written back.
      final ArrayList<IClasspathEntry> classPathEntries = CollectionLiterals.<IClasspathEntry>newArrayList(javaProject.getRawClasspath());
      final Functions.Function1<IClasspathEntry, Boolean> _function = (IClasspathEntry it) -> {
        return Objects.equal(it.getPath(), libPath);
      };
      // Runs only when no entry has the container path, so a second run through update adds no
      // duplicate.
      if (!IterableExtensions.<IClasspathEntry>exists(classPathEntries, _function)) {
        // The second argument marks the container as exported, so projects that depend on this one
        // also see its jars.
        final IClasspathEntry libEntry = JavaCore.newContainerEntry(libPath, true);
        classPathEntries.add(libEntry);
        javaProject.setRawClasspath(((IClasspathEntry[])Conversions.unwrapArray(classPathEntries, IClasspathEntry.class)), monitor);
      }
    } catch (Throwable _e) {
      // Rethrows checked exceptions, such as those from setRawClasspath, without declaring them.
      throw Exceptions.sneakyThrow(_e);
    }
  }

  @Override
  public void update(final IProject project, final IProgressMonitor monitor) {
    // Reuses the same existence check, so existing projects that lack the container get it and the
    // others are left untouched.
    this.afterCreation(project, monitor);
  }
}
