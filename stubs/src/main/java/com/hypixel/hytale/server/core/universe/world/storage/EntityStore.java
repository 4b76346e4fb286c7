// Stand-in for the game server's API: a world's entity store and the world it belongs to.
package com.hypixel.hytale.server.core.universe.world.storage;

import com.hypixel.hytale.component.ComponentRegistry;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.modules.time.WorldTimeResource;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.npc.entities.NPCEntity;

public class EntityStore {
    public static final ComponentRegistry<EntityStore> REGISTRY = new ComponentRegistry<>();
    private final World world;
    private final Store<EntityStore> store;

    public EntityStore(World world) {
        this.world = world;
        this.store = new Store<>(this, this::removed);
        store.putResource(WorldTimeResource.getResourceType(), new WorldTimeResource());
    }

    private void removed(Ref<EntityStore> ref) {
        if (store.getComponent(ref, NPCEntity.getComponentType()) != null)
            HytaleServer.say("[npc] removed " + NPCEntity.describe(ref, store));
    }

    public World getWorld() { return world; }

    public Store<EntityStore> getStore() { return store; }
}
