// Stand-in for the game server's API: a connected player: id, name, connection; chat sent to it is printed.
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.io.PacketHandler;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.UUID;

public class PlayerRef {
    private static final ComponentType<EntityStore, PlayerRef> TYPE = new ComponentType<>();
    private final UUID uuid;
    private final String username;
    private final PacketHandler packetHandler;

    public PlayerRef(UUID uuid, String username, PacketHandler packetHandler) {
        this.uuid = uuid;
        this.username = username;
        this.packetHandler = packetHandler;
    }

    public static ComponentType<EntityStore, PlayerRef> getComponentType() { return TYPE; }

    public UUID getUuid() { return uuid; }

    public PacketHandler getPacketHandler() { return packetHandler; }

    public void sendMessage(Message message) { HytaleServer.say("[chat to " + username + "] " + message); }
}
