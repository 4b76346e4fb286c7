// Stand-in for the game server's API: loads the asset packs (the game's own, then each plugin's) into the asset maps.
package com.hypixel.hytale.server.core.asset;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import com.hypixel.hytale.server.core.asset.type.model.config.ModelAsset;
import com.hypixel.hytale.server.core.asset.type.soundevent.config.SoundEvent;
import com.hypixel.hytale.server.npc.role.Role;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

public final class AssetStore {
    public static volatile AssetMap<Item> items = new AssetMap<>();
    public static volatile AssetMap<BlockType> blockTypes = new AssetMap<>();
    public static volatile AssetMap<SoundEvent> soundEvents = new AssetMap<>();
    public static volatile AssetMap<ModelAsset> models = new AssetMap<>();
    public static volatile AssetMap<Role> roles = new AssetMap<>();

    private AssetStore() {}

    /** The root of a pack: a folder as it is, a jar through its zip file system. */
    public static Path open(Path folderOrJar) throws IOException {
        return Files.isDirectory(folderOrJar) ? folderOrJar : FileSystems.newFileSystem(folderOrJar).getPath("/");
    }

    public static JsonObject readJson(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    /** Loads every pack in order; an asset's id is its file name. Items with a BlockType are blocks too. */
    public static void load(List<Path> packs) throws IOException {
        AssetMap<Item> items = new AssetMap<>();
        AssetMap<BlockType> blocks = new AssetMap<>();
        AssetMap<SoundEvent> sounds = new AssetMap<>();
        AssetMap<ModelAsset> models = new AssetMap<>();
        AssetMap<Role> roles = new AssetMap<>();
        for (Path pack : packs) {
            each(pack.resolve("Server/Item/Items"), (id, json) -> {
                items.add(id, new Item(json.has("MaxStack") ? json.get("MaxStack").getAsInt() : 64));
                if (json.has("BlockType")) blocks.add(id, new BlockType(id, json.getAsJsonObject("BlockType")));
            });
            each(pack.resolve("Server/Audio/SoundEvents"), (id, json) -> sounds.add(id, new SoundEvent(id)));
            each(pack.resolve("Server/Models"), (id, json) -> models.add(id, new ModelAsset()));
            each(pack.resolve("Server/NPC/Roles"), (id, json) ->
                    roles.add(id, new Role(id, roles.getAssetMap().size(), json.get("Appearance").getAsString())));
        }
        AssetStore.items = items;
        AssetStore.blockTypes = blocks;
        AssetStore.soundEvents = sounds;
        AssetStore.models = models;
        AssetStore.roles = roles;
    }

    private static void each(Path folder, BiConsumer<String, JsonObject> loader) throws IOException {
        if (!Files.isDirectory(folder)) return;
        try (Stream<Path> files = Files.list(folder)) {
            for (Path f : files.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                String name = f.getFileName().toString();
                loader.accept(name.substring(0, name.length() - 5), readJson(f));
            }
        }
    }
}
