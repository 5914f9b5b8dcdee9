/*
 * Exposes the jars of the runtime's lib directory as one JDT classpath container and attaches
 * javadoc or source locations to some of them. The no-argument getClasspathEntries looks up the
 * EmbeddedIntegrate service and resolves lib under its home. It returns an empty array when either
 * the service or the folder is missing. Otherwise the Path overload walks the folder and builds
 * one library entry per regular file whose name ends in "jar". The embedded flag, fixed at
 * construction, sets how deep the walk goes.
 */
package io.toro.coder.integrate.embedded.config;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.integrate.embedded.EmbeddedIntegrate;

import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.codehaus.groovy.eclipse.core.compiler.CompilerUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.xtend.lib.annotations.AccessorType;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Exceptions;

@Accessors(AccessorType.NONE)
@SuppressWarnings("all")
public class IntegrateLibClasspathContainer implements IClasspathContainer {
  /**
   * Container path shared with the initializer, which matches requests against it, and with the
   * project participant, which adds it to the classpath.
   */
  public static final String ID = "MARTINI_LIB";
  
  /**
   * True when the initializer sees a project named "local". It selects a walk depth of 2 instead
   * of 1.
   */
  private final boolean embedded;
  
  @Override
  public IClasspathEntry[] getClasspathEntries() {
    final EmbeddedIntegrate embeddedIntegrate = CoderServiceUtil.getBundleService(EmbeddedIntegrate.class);
    if ((embeddedIntegrate == null)) {
      // Without the service there is no home directory to read, so the container is empty.
      return new IClasspathEntry[0];
    }
    final Path libPath = embeddedIntegrate.getHome().resolve("lib");
    if (!Files.exists(libPath)) {
      return new IClasspathEntry[0];
    }
    return this.getClasspathEntries(libPath);
  }
  
  public IClasspathEntry[] getClasspathEntries(final Path libPath) {
    try {
      // A system property can override the base URL. "latest" is appended directly, so an override
      // must end with a slash.
      final String property = System.getProperty("integrateJavadocsBaseUrl", 
        "https://javadocs.vendor.example/martini/");
      final String _plus = (property + "latest");
      final IClasspathAttribute javadocAttribute = JavaCore.newClasspathAttribute(IClasspathAttribute.JAVADOC_LOCATION_ATTRIBUTE_NAME, _plus);
      final List<IClasspathAttribute> javadocAttr = Collections.<IClasspathAttribute>unmodifiableList(CollectionLiterals.<IClasspathAttribute>newArrayList(javadocAttribute));
      final IPath groovyAllJarPath = CompilerUtils.getExportedGroovyAllJar();
      // Derives the companion jar names from the exported Groovy jar. For example,
      // groovy-all-N-indy.jar becomes groovy-all-N, which gives groovy-all-N-sources.jar here and
      // groovy-all-N-javadoc.jar below.
      final String srcJarName = groovyAllJarPath.removeFileExtension().lastSegment().replace("-indy", "");
      final String srcJarFileName = (srcJarName + "-sources.jar");
      final IPath groovyAllSrcPath = CompilerUtils.getJarInGroovyLib(srcJarFileName);
      final String docJarName = groovyAllJarPath.removeFileExtension().lastSegment().replace("-indy", "");
      final String docJarFileName = (docJarName + "-javadoc.jar");
      final IPath groovyAllDocPath = CompilerUtils.getJarInGroovyLib(docJarFileName);
      List<IClasspathAttribute> _xifexpression = null;
      // When no javadoc jar is found, groovydocAttr stays null.
      if ((groovyAllDocPath != null)) {
        List<IClasspathAttribute> _xblockexpression_1 = null;
        {
          // Builds a jar: URL that points at the archive root, such as
          // jar:file:/.../groovy-all-N-javadoc.jar!/, so the javadoc is read from inside the jar.
          StringConcatenation _builder = new StringConcatenation();
          _builder.append("jar:");
          final String docUrlString = groovyAllDocPath.toFile().toURI().toURL().toString();
          _builder.append(docUrlString);
          _builder.append("!/");
          final IClasspathAttribute groovydocAttribute = JavaCore.newClasspathAttribute(IClasspathAttribute.JAVADOC_LOCATION_ATTRIBUTE_NAME, _builder.toString());
          _xblockexpression_1 = Collections.<IClasspathAttribute>unmodifiableList(CollectionLiterals.<IClasspathAttribute>newArrayList(groovydocAttribute));
        }
        _xifexpression = _xblockexpression_1;
      } else {
        _xifexpression = null;
      }
      final List<IClasspathAttribute> groovydocAttr = _xifexpression;
      // Embedded runtimes are walked one directory level deeper
      final int depth = this.embedded ? 2 : 1;
      // Depth counts from libPath itself: 1 visits only its direct children, while 2 also visits
      // files one subfolder down. Try-with-resources closes the stream and releases its directory
      // handles.
      try (final Stream<Path> walk = Files.walk(libPath, depth, new FileVisitOption[0])) {
        final Predicate<Path> _function = (Path p) -> {
          return Files.isRegularFile(p);
        };
        final Predicate<Path> _function_1 = (Path p) -> {
          // The suffix is checked without a dot, so any name ending in those three letters
          // matches.
          return p.getFileName().toString().endsWith("jar");
        };
        final Function<Path, IClasspathEntry> _function_2 = (Path it) -> {
          final String fileName = it.getFileName().toString();
          IPath srcPath = null;
          IClasspathAttribute[] attributes = null;
          // The checks run in order. A name matching the substring check gets the web javadoc even
          // if it also starts with "groovy". Names starting with "groovy" get the groovydoc and
          // source. All others get neither.
          boolean _contains = fileName.contains("toro");
          if (_contains) {
            attributes = ((IClasspathAttribute[])Conversions.unwrapArray(javadocAttr, IClasspathAttribute.class));
          } else {
            boolean _startsWith = fileName.startsWith("groovy");
            if (_startsWith) {
              attributes = ((IClasspathAttribute[])Conversions.unwrapArray(groovydocAttr, IClasspathAttribute.class));
              srcPath = groovyAllSrcPath;
            }
          }
          final String path = it.toFile().getPath();
          final org.eclipse.core.runtime.Path libraryPath = new org.eclipse.core.runtime.Path(path);
          // The individual entries are not exported. Export is controlled by the container entry
          // that the participant adds.
          return JavaCore.newLibraryEntry(libraryPath, srcPath, null, null, attributes, false);
        };
        return walk.filter(_function).filter(_function_1).map(_function_2).toArray(IClasspathEntry[]::new);
      }
    } catch (Throwable _e) {
      // Rethrows checked exceptions from URL building or the directory walk without declaring
      // them.
      throw Exceptions.sneakyThrow(_e);
    }
  }
  
  @Override
  public String getDescription() {
    return "Martini Runtime Libraries";
  }
  
  @Override
  public int getKind() {
    // JDT treats these as application libraries, not system libraries.
    return IClasspathContainer.K_APPLICATION;
  }
  
  @Override
  public IPath getPath() {
    // Must equal the path the participant adds, or JDT would not tie that classpath entry to this
    // container.
    return new org.eclipse.core.runtime.Path(IntegrateLibClasspathContainer.ID);
  }
  
  public IntegrateLibClasspathContainer(final boolean embedded) {
    super();
    this.embedded = embedded;
  }
}
