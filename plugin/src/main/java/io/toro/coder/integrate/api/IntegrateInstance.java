/*
 * A mutable record of a named runtime instance. The name is fixed at construction, while the
 * address and flags change through setters. toString is the only view of those values, since
 * getName is the only getter.
 */
package io.toro.coder.integrate.api;

/**
 * A runtime instance the IDE knows by name, reached at host:port.
 */
public class IntegrateInstance {

    private final String name;

    private String address;

    private boolean embedded;

    private boolean connected;

    private boolean secured;

    private boolean autoReconnect;

    public IntegrateInstance(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setSecured(boolean secured) {
        this.secured = secured;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    @Override
    public String toString() {
        // Prints one line of space-separated key=value pairs after the name, for example "local
        // address=localhost:8080 embedded=true connected=false secured=false autoReconnect=false".
        return name + " address=" + address + " embedded=" + embedded + " connected=" + connected
                + " secured=" + secured + " autoReconnect=" + autoReconnect;
    }
}
