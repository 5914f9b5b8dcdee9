/*
 * Stand-in for the Groovy IDE's CompilerUtils: finds the Groovy jar that this host runs, and jars
 * beside it.
 */
package org.codehaus.groovy.eclipse.core.compiler;

import groovy.lang.GroovyObject;

import java.io.File;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public final class CompilerUtils {

    private CompilerUtils() {
    }

    /**
     * The Groovy jar that the running code loads Groovy from.
     */
    public static IPath getExportedGroovyAllJar() {
        try {
            File jar = new File(GroovyObject.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return new Path(jar.getPath());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The jar of that name beside the Groovy jar, or null when there is none.
     */
    public static IPath getJarInGroovyLib(String jarName) {
        IPath jar = getExportedGroovyAllJar().removeLastSegments(1).append(jarName);
        return jar.toFile().isFile() ? jar : null;
    }
}
