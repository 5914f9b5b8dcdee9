/*
 * Checked exception for embedded runtime operations, carrying a message and optionally its cause.
 */
package io.toro.coder.integrate.embedded;

public class EmbeddedIntegrateException extends Exception {

    private static final long serialVersionUID = 1L;

    public EmbeddedIntegrateException(String message) {
        super(message);
    }

    public EmbeddedIntegrateException(String message, Throwable cause) {
        super(message, cause);
    }
}
