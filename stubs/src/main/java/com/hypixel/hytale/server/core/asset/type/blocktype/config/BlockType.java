// Stand-in for the game server's API: a block type with its interaction states and item container size.
package com.hypixel.hytale.server.core.asset.type.blocktype.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hypixel.hytale.server.core.asset.AssetMap;
import com.hypixel.hytale.server.core.asset.AssetStore;

import java.util.HashSet;
import java.util.Set;

public class BlockType {
    private final String id;
    private final Set<String> states = new HashSet<>(Set.of("default"));
    private final int containerCapacity;

    public BlockType(String id, JsonObject json) {
        this.id = id;
        if (json.has("States")) for (JsonElement s : json.getAsJsonArray("States")) states.add(s.getAsString());
        this.containerCapacity = json.has("ItemContainer") ? json.getAsJsonObject("ItemContainer").get("Capacity").getAsInt() : 0;
    }

    public static AssetMap<BlockType> getAssetMap() { return AssetStore.blockTypes; }

    public String getId() { return id; }

    public boolean hasState(String state) { return states.contains(state); }

    public int getItemContainerCapacity() { return containerCapacity; }
}
