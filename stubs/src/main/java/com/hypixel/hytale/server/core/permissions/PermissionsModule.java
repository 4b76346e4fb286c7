// Stand-in for the game server's API: the permissions the server admin granted to each player.
package com.hypixel.hytale.server.core.permissions;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionsModule {
    private static final PermissionsModule INSTANCE = new PermissionsModule();
    private final Map<UUID, Set<String>> granted = new ConcurrentHashMap<>();

    public static PermissionsModule get() { return INSTANCE; }

    public void grant(UUID player, String permission) {
        granted.computeIfAbsent(player, p -> ConcurrentHashMap.newKeySet()).add(permission);
    }

    /** A player holding "*" has every permission. */
    public boolean hasPermission(UUID player, String permission) {
        Set<String> own = granted.getOrDefault(player, Set.of());
        return own.contains("*") || own.contains(permission);
    }
}
