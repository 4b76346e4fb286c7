// Stand-in for the game server's API: resolves NPC roles and spawns NPC entities into a world's store.
package com.hypixel.hytale.server.npc;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.asset.AssetStore;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.npc.entities.NPCEntity;
import com.hypixel.hytale.server.npc.role.Role;

import it.unimi.dsi.fastutil.Pair;

import java.util.UUID;

import org.joml.Vector3d;

public class NPCPlugin {
    private static final NPCPlugin INSTANCE = new NPCPlugin();

    public static NPCPlugin get() { return INSTANCE; }

    /** The role's index, or -1 when no loaded role has that name. */
    public int getIndex(String roleName) { return AssetStore.roles.getIndexOrDefault(roleName, -1); }

    /** Spawns an NPC of the role at the position; model and preAddToWorld are optional and unused by the stand-in. */
    public Pair<Ref<EntityStore>, NPCEntity> spawnEntity(Store<EntityStore> store, int roleIndex, Vector3d position,
                                                         Rotation3f rotation, Object model, Object preAddToWorld) {
        Role role = AssetStore.roles.getAsset(roleIndex);
        if (role == null) return null;
        Ref<EntityStore> ref = store.addEntity();
        NPCEntity npc = new NPCEntity(role);
        store.putComponent(ref, NPCEntity.getComponentType(), npc);
        store.putComponent(ref, TransformComponent.getComponentType(), new TransformComponent(new Vector3d(position), rotation));
        store.putComponent(ref, UUIDComponent.getComponentType(), new UUIDComponent(UUID.randomUUID()));
        HytaleServer.say("[npc] spawned " + NPCEntity.describe(ref, store));
        return Pair.of(ref, npc);
    }
}
