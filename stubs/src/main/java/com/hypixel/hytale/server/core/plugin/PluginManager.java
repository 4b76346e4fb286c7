// Stand-in for the game server's plugin loader: reads a plugin's manifest.json, constructs its Main, runs its lifecycle.
package com.hypixel.hytale.server.core.plugin;

import com.google.gson.JsonObject;
import com.hypixel.hytale.component.ComponentRegistry;
import com.hypixel.hytale.server.core.asset.AssetStore;
import com.hypixel.hytale.server.core.command.system.CommandRegistry;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;

public class PluginManager {
    private final Path jar;
    private final Path pack;
    private final JsonObject manifest;
    private JavaPlugin plugin;

    /** The plugin jar, or a folder laid out like one (a build's classes folder). */
    public PluginManager(Path jar) throws IOException {
        this.jar = jar;
        this.pack = AssetStore.open(jar);
        this.manifest = AssetStore.readJson(pack.resolve("manifest.json"));
    }

    /** The jar's asset pack, or null when the manifest says it has none. */
    public Path getAssetPack() {
        return manifest.has("IncludesAssetPack") && manifest.get("IncludesAssetPack").getAsBoolean() ? pack : null;
    }

    /** Constructs Main with its data folder mods/Group_Name under the server's folder. */
    public void load(Path modsFolder, ComponentRegistry<EntityStore> systems, CommandRegistry commands) throws Exception {
        Path dataDirectory = modsFolder.resolve(manifest.get("Group").getAsString() + "_" + manifest.get("Name").getAsString());
        ClassLoader loader = new URLClassLoader(new URL[]{jar.toUri().toURL()}, PluginManager.class.getClassLoader());
        plugin = (JavaPlugin) loader.loadClass(manifest.get("Main").getAsString())
                .getConstructor(JavaPluginInit.class).newInstance(new JavaPluginInit(dataDirectory, systems, commands));
    }

    public void setup() { plugin.setup(); }

    public void start() { plugin.start(); }

    public void shutdown() { plugin.shutdown(); }
}
