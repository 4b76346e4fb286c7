// Stand-in for the game server's API: the base of a plugin; the server calls setup, start and shutdown.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.component.ComponentRegistry;
import com.hypixel.hytale.server.core.command.system.CommandRegistry;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.nio.file.Path;

public abstract class JavaPlugin {
    private final JavaPluginInit init;

    protected JavaPlugin(JavaPluginInit init) { this.init = init; }

    public Path getDataDirectory() { return init.dataDirectory; }

    public ComponentRegistry<EntityStore> getEntityStoreRegistry() { return init.entityStoreRegistry; }

    public CommandRegistry getCommandRegistry() { return init.commandRegistry; }

    protected abstract void setup();

    protected void start() {}

    protected void shutdown() {}
}
