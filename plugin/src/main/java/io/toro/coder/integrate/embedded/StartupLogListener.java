/*
 * Watches the launched runtime's output and reports STARTED to its owner once an appended chunk
 * contains the startup log line, then ignores all further output.
 */
package io.toro.coder.integrate.embedded;

import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.xtend.lib.annotations.AccessorType;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.Procedures;

@Accessors(AccessorType.NONE)
class StartupLogListener implements IStreamListener {
  private final Procedures.Procedure1<? super String> noopHandler = (String text) -> {
  };
  
  private final Procedures.Procedure1<? super String> handler;
  
  /**
   * Starts as handler and is swapped for noopHandler after the first match, so later output costs
   * only an empty call.
   */
  private Procedures.Procedure1<? super String> activeHandler;
  
  public StartupLogListener(final EmbeddedIntegrateImpl impl) {
    super();
    this.handler = (String text) -> {
      if (text.contains(EmbeddedIntegrateImpl.STARTED_LOG_LINE)) {
        impl.setStatus(EmbeddedIntegrate.Status.STARTED);
        // the startup line only needs to be detected once
        this.activeHandler = this.noopHandler;
      }
    };
    this.activeHandler = this.handler;
  }
  
  @Override
  public void streamAppended(final String text, final IStreamMonitor monitor) {
    this.activeHandler.apply(text);
  }
}
