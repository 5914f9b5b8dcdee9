/*
 * Looks up and records instances by name; a lookup returns an empty Optional for an unknown name.
 */
package io.toro.coder.integrate.api;

import java.util.Optional;

/**
 * The runtime instances the IDE knows, by name.
 */
public interface IntegrateInstanceStore {

    Optional<IntegrateInstance> getInstanceByName(String name);

    void putInstance(IntegrateInstance instance);
}
