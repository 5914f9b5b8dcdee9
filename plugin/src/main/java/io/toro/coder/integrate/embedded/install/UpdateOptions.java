/*
 * Four flags, all false by default, that an update reads to decide what it also overwrites in the
 * home. With none set, an update replaces only the runtime's own files. With all four set, the
 * configuration files in conf and the examples package are replaced too, while lib/ext, core
 * packages, data and logs stay.
 */
package io.toro.coder.integrate.embedded.install;

/**
 * What a runtime update may replace besides the runtime's own files.
 */
public class UpdateOptions {

    private boolean overrideExamplesPackage;

    private boolean overrideGroovyCompilerConfig;

    private boolean overrideLog4jProperties;

    private boolean overrideIntegrateProperties;

    public boolean isOverrideExamplesPackage() {
        return overrideExamplesPackage;
    }

    public void setOverrideExamplesPackage(boolean overrideExamplesPackage) {
        this.overrideExamplesPackage = overrideExamplesPackage;
    }

    public boolean isOverrideGroovyCompilerConfig() {
        return overrideGroovyCompilerConfig;
    }

    public void setOverrideGroovyCompilerConfig(boolean overrideGroovyCompilerConfig) {
        this.overrideGroovyCompilerConfig = overrideGroovyCompilerConfig;
    }

    public boolean isOverrideLog4jProperties() {
        return overrideLog4jProperties;
    }

    public void setOverrideLog4jProperties(boolean overrideLog4jProperties) {
        this.overrideLog4jProperties = overrideLog4jProperties;
    }

    public boolean isOverrideIntegrateProperties() {
        return overrideIntegrateProperties;
    }

    public void setOverrideIntegrateProperties(boolean overrideIntegrateProperties) {
        this.overrideIntegrateProperties = overrideIntegrateProperties;
    }
}
