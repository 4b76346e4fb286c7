// Stand-in for the game server's API: the systems registered for a store, run in dependency order.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.dependency.Dependency;
import com.hypixel.hytale.component.dependency.Order;
import com.hypixel.hytale.component.dependency.SystemDependency;
import com.hypixel.hytale.component.system.EntityEventSystem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ComponentRegistry<S> {
    private final List<EntityEventSystem<S, ?>> systems = new CopyOnWriteArrayList<>();
    private final ComponentType<S, NonSerialized> nonSerialized = new ComponentType<>();

    public ComponentType<S, NonSerialized> getNonSerializedComponentType() { return nonSerialized; }

    /** A system that must run before another system's class goes in front of it; any other goes last. */
    public void registerSystem(EntityEventSystem<S, ?> system) {
        int at = systems.size();
        for (Dependency<S> d : system.getDependencies()) {
            if (!(d instanceof SystemDependency sd) || sd.getOrder() != Order.BEFORE) continue;
            for (int i = 0; i < at; i++) if (systems.get(i).getClass() == sd.getSystemClass()) at = i;
        }
        systems.add(at, system);
    }

    /** Runs an event on one entity through every system for its type whose query matches that entity. */
    @SuppressWarnings("unchecked")
    public <E> void invoke(Store<S> store, Ref<S> ref, E event) {
        ArchetypeChunk<S> chunk = new ArchetypeChunk<>(List.of(ref));
        for (EntityEventSystem<S, ?> system : systems) {
            if (system.getEventType().isInstance(event) && system.getQuery().test(ref))
                ((EntityEventSystem<S, E>) system).handle(0, chunk, store, new CommandBuffer<>(), event);
        }
    }
}
