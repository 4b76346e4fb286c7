// Stand-in for the game server's API: the NPC component of an entity: its role and the model it shows.
package com.hypixel.hytale.server.npc.entities;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.asset.type.model.config.ModelAsset;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.npc.role.Role;

import org.joml.Vector3d;

public class NPCEntity {
    private static final ComponentType<EntityStore, NPCEntity> TYPE = new ComponentType<>();
    private final Role role;
    private String appearance;

    public NPCEntity(Role role) {
        this.role = role;
        this.appearance = role.getAppearance();
    }

    public static ComponentType<EntityStore, NPCEntity> getComponentType() { return TYPE; }

    public Role getRole() { return role; }

    /** Changes the NPC's model; false when the model or the NPC is unknown. */
    public static boolean setAppearance(Ref<EntityStore> ref, String model, Store<EntityStore> store) {
        NPCEntity npc = store.getComponent(ref, TYPE);
        if (npc == null || ModelAsset.getAssetMap().getAsset(model) == null) return false;
        npc.appearance = model;
        HytaleServer.say("[npc] " + describe(ref, store));
        return true;
    }

    /** Role, short id, model and position, as the stand-in prints an NPC. */
    public static String describe(Ref<EntityStore> ref, Store<EntityStore> store) {
        NPCEntity npc = store.getComponent(ref, TYPE);
        UUIDComponent id = store.getComponent(ref, UUIDComponent.getComponentType());
        Vector3d p = store.getComponent(ref, TransformComponent.getComponentType()).getPosition();
        return String.format("%s#%s looks like %s at %.1f,%.1f,%.1f", npc.role.getId(),
                id.getUuid().toString().substring(0, 8), npc.appearance, p.x, p.y, p.z);
    }
}
