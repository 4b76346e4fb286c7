// Stand-in for the game server's API: holds a player's movement settings and sends them to the client.
package com.hypixel.hytale.server.core.entity.entities.player.movement;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.protocol.MovementSettings;
import com.hypixel.hytale.server.core.io.PacketHandler;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class MovementManager {
    private static final ComponentType<EntityStore, MovementManager> TYPE = new ComponentType<>();
    private final MovementSettings settings;

    public MovementManager(MovementSettings settings) { this.settings = settings; }

    public static ComponentType<EntityStore, MovementManager> getComponentType() { return TYPE; }

    public MovementSettings getSettings() { return settings; }

    public void update(PacketHandler packetHandler) { packetHandler.write(settings.toString()); }
}
