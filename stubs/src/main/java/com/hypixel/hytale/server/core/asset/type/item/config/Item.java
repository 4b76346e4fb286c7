// Stand-in for the game server's API: an item type and how many of it fit in one stack.
package com.hypixel.hytale.server.core.asset.type.item.config;

import com.hypixel.hytale.server.core.asset.AssetMap;
import com.hypixel.hytale.server.core.asset.AssetStore;

public class Item {
    private final String id;
    private final int maxStack;

    public Item(String id, int maxStack) {
        this.id = id;
        this.maxStack = maxStack;
    }

    public static AssetMap<Item> getAssetMap() { return AssetStore.items; }

    public String getId() { return id; }

    public int getMaxStack() { return maxStack; }
}
