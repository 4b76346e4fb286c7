// Stand-in for the game server's API: the server's own damage system, which takes damage from the player's health.
package com.hypixel.hytale.server.core.modules.entity.damage;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class DamageSystems {
    private DamageSystems() {}

    public static class ApplyDamage extends EntityEventSystem<EntityStore, Damage> {
        public ApplyDamage() { super(Damage.class); }

        @Override
        public Query<EntityStore> getQuery() { return Player.getComponentType(); }

        @Override
        public void handle(int index, ArchetypeChunk<EntityStore> chunk, Store<EntityStore> store,
                           CommandBuffer<EntityStore> buffer, Damage damage) {
            if (damage.isCancelled()) {
                HytaleServer.say("[damage] no " + damage.getCause() + " damage taken");
                return;
            }
            float health = chunk.getComponent(index, Player.getComponentType()).damage(damage.getAmount());
            HytaleServer.say(String.format("[damage] took %.1f %s damage, health %.1f", damage.getAmount(), damage.getCause(), health));
        }
    }
}
