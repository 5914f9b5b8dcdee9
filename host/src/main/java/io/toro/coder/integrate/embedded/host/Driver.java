/*
 * Runs a line-based command console over the embedded runtime's OSGi services, so that a separate
 * process can drive the plug-in through standard input and output. On activation, a thread of its
 * own makes sure the "local" Java project exists, prints "ready", then reads commands until "quit"
 * or the end of input. Each command is one service call, answered by "done <command>" or "error:
 * <message>". Runtime events arrive on handleEvent at any time and are printed as "event ..."
 * lines between the replies. After the loop the workspace is saved and the system bundle is
 * stopped, which ends the framework.
 */
package io.toro.coder.integrate.embedded.host;

import io.toro.coder.integrate.api.IntegrateInstanceStore;
import io.toro.coder.integrate.embedded.EmbeddedIntegrate;
import io.toro.coder.integrate.embedded.config.EmbeddedIntegrateProjectCreationParticipant;
import io.toro.coder.integrate.embedded.install.IntegrateRuntimeInstaller;
import io.toro.coder.integrate.embedded.install.UpdateOptions;
import io.toro.coder.integrate.embedded.license.LicenseManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

/**
 * Does the IDE's part around the plug-in: makes sure the workspace holds the Java project "local",
 * creates the Java projects it is asked for as the IDE does, with the creation participant,
 * prints each event of the embedded runtime, and carries out one command a line from standard
 * input, each with one call of the plug-in's services. "quit", or the end of the input, stops the
 * framework.
 */
@Component(immediate = true, property = EventConstants.EVENT_TOPIC + "=topic/integrate/embedded")
public class Driver implements EventHandler {

    @Reference
    private EmbeddedIntegrate embeddedIntegrate;

    @Reference
    private IntegrateInstanceStore integrateInstanceStore;

    @Reference
    private IntegrateRuntimeInstaller runtimeInstaller;

    @Reference
    private LicenseManager licenseManager;

    @Activate
    void activate(BundleContext context) {
        // The loop blocks on standard input, so it runs on its own thread and activation returns
        // at once; the mandatory references are bound before activate is called.
        new Thread(() -> run(context), "driver").start();
    }

    @Override
    public void handleEvent(Event event) {
        // Only events carrying an exitValue get the suffix, so a stop prints "event STOPPED
        // exitValue=0" while a start prints just "event STARTING".
        Object exitValue = event.getProperty("exitValue");
        System.out.println("event " + event.getProperty("data") + (exitValue == null ? "" : " exitValue=" + exitValue));
    }

    private void run(BundleContext context) {
        try {
            // The project exists before "ready" is printed, so the first command can already rely
            // on it.
            javaProject("local");
            System.out.println("ready");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            // A line that trims to "quit" and the end of input both end the loop, and neither gets
            // a done line.
            for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
                // Splitting the trimmed line on runs of whitespace makes words.get(0) the command;
                // an empty line yields one empty word, which ends up as an unknown command error.
                List<String> words = Arrays.asList(line.trim().split("\\s+"));
                try {
                    // A failing command is reported with its exception's message and the loop goes
                    // on, so one bad command never ends the session.
                    execute(words);
                    System.out.println("done " + words.get(0));
                } catch (Exception e) {
                    System.out.println("error: " + e.getMessage());
                }
            }
            // The workspace is saved first so projects created here are kept; stopping the system
            // bundle is what lets Launcher's waitForStop return.
            ResourcesPlugin.getWorkspace().save(true, null);
            context.getBundle(Constants.SYSTEM_BUNDLE_ID).stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Java project of that name, created when the workspace does not hold it.
     */
    private static IProject javaProject(String name) throws CoreException {
        // Getting the handle creates nothing, and the create steps run only when the project is
        // missing, so calling this twice for one name changes nothing the second time.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        if (!project.exists()) {
            project.create(null);
            // A project must be open before its description can be read and changed.
            project.open(null);
            IProjectDescription description = project.getDescription();
            description.setNatureIds(new String[] {JavaCore.NATURE_ID});
            project.setDescription(description, null);
        }
        return project;
    }

    private void execute(List<String> words) throws Exception {
        // Commands that read a second word throw an index exception when it is missing, and run
        // prints that as an error line.
        switch (words.get(0)) {
            case "start" -> embeddedIntegrate.start(false);
            case "debug" -> embeddedIntegrate.start(true);
            case "stop" -> embeddedIntegrate.stop();
            case "restart" -> embeddedIntegrate.restart();
            case "status" -> System.out.println(embeddedIntegrate.getStatus());
            case "port" -> System.out.println(embeddedIntegrate.getPort());
            case "home" -> System.out.println(embeddedIntegrate.getHome());
            case "instance" -> System.out.println(integrateInstanceStore.getInstanceByName("local").orElse(null));
            case "properties" -> embeddedIntegrate.getProperties(System.out);
            case "set-properties" -> {
                // A relative path resolves against the host's working directory; the stream is
                // closed after saveProperties returns.
                try (InputStream in = Files.newInputStream(Paths.get(words.get(1)))) {
                    embeddedIntegrate.saveProperties(in);
                }
            }
            // Does what the IDE does on creation: the project is made a Java project if needed,
            // then the participant runs on it.
            case "project" -> new EmbeddedIntegrateProjectCreationParticipant().afterCreation(javaProject(words.get(1)),
                    new NullProgressMonitor());
            case "classpath" -> {
                // Unlike project, this creates nothing; with no name it reads "local".
                IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(words.size() > 1 ? words.get(1) : "local");
                for (IClasspathEntry entry : JavaCore.create(project).getResolvedClasspath(true)) {
                    System.out.println(entry.getPath() + " source=" + entry.getSourceAttachmentPath() + " "
                            + Arrays.toString(entry.getExtraAttributes()));
                }
            }
            case "check-updates" -> System.out.println(runtimeInstaller.checkForUpdates(embeddedIntegrate.getHome()));
            case "update" -> {
                UpdateOptions options = new UpdateOptions();
                // Each flag is on when its keyword appears anywhere on the line, in any order, so
                // "update log4j examples" sets two; other words are ignored.
                options.setOverrideExamplesPackage(words.contains("examples"));
                options.setOverrideGroovyCompilerConfig(words.contains("groovy"));
                options.setOverrideLog4jProperties(words.contains("log4j"));
                options.setOverrideIntegrateProperties(words.contains("properties"));
                runtimeInstaller.update(embeddedIntegrate.getHome(), options, new NullProgressMonitor());
            }
            case "license" -> System.out.println(licenseManager.getLicense().map(String::valueOf).orElse("no licence"));
            // A missing username or password is passed as null, so sync-license accepts zero, one
            // or two words.
            case "sync-license" -> licenseManager.syncLicense(words.size() > 1 ? words.get(1) : null,
                    words.size() > 2 ? words.get(2) : null);
            case "product-key" -> System.out.println(licenseManager.getProductKey());
            // Thrown rather than printed, so run turns it into an "error: unknown command ..."
            // line.
            default -> throw new IllegalArgumentException("unknown command " + words.get(0));
        }
    }
}
