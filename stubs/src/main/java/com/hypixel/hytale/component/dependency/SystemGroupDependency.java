// Stand-in for the game server's API: run before or after a group of systems (the stand-in's groups hold none).
package com.hypixel.hytale.component.dependency;

import com.hypixel.hytale.component.SystemGroup;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class SystemGroupDependency implements Dependency<EntityStore> {
    public SystemGroupDependency(Order order, SystemGroup<EntityStore> group) {
    }
}
