// Stand-in for the game server's API: what the server hands a plugin it constructs.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.component.ComponentRegistry;
import com.hypixel.hytale.server.core.command.system.CommandRegistry;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.nio.file.Path;

public class JavaPluginInit {
    final Path dataDirectory;
    final ComponentRegistry<EntityStore> entityStoreRegistry;
    final CommandRegistry commandRegistry;

    public JavaPluginInit(Path dataDirectory, ComponentRegistry<EntityStore> entityStoreRegistry, CommandRegistry commandRegistry) {
        this.dataDirectory = dataDirectory;
        this.entityStoreRegistry = entityStoreRegistry;
        this.commandRegistry = commandRegistry;
    }
}
