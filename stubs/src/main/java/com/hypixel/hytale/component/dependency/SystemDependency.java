// Stand-in for the game server's API: run before or after the systems of one class.
package com.hypixel.hytale.component.dependency;

import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class SystemDependency implements Dependency<EntityStore> {
    private final Order order;
    private final Class<?> systemClass;

    public SystemDependency(Order order, Class<?> systemClass) {
        this.order = order;
        this.systemClass = systemClass;
    }

    public Order getOrder() { return order; }

    public Class<?> getSystemClass() { return systemClass; }
}
