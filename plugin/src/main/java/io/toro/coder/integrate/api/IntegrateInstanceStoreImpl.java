/*
 * Keeps the instances in memory, keyed by name, as a service component; nothing is persisted.
 */
package io.toro.coder.integrate.api;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.osgi.service.component.annotations.Component;

/**
 * Keeps the instances in memory, by name.
 */
@Component
public class IntegrateInstanceStoreImpl implements IntegrateInstanceStore {

    /**
     * A concurrent map lets threads read and write without extra locking.
     */
    private final Map<String, IntegrateInstance> instances = new ConcurrentHashMap<>();

    @Override
    public Optional<IntegrateInstance> getInstanceByName(String name) {
        return Optional.ofNullable(instances.get(name));
    }

    @Override
    public void putInstance(IntegrateInstance instance) {
        // A second instance with the same name replaces the first.
        instances.put(instance.getName(), instance);
    }
}
