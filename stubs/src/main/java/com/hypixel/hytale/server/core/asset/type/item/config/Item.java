// Stand-in for the game server's API: an item type and how many of it fit in one stack.
package com.hypixel.hytale.server.core.asset.type.item.config;

import com.hypixel.hytale.server.core.asset.AssetMap;
import com.hypixel.hytale.server.core.asset.AssetStore;

public class Item {
    private final int maxStack;

    public Item(int maxStack) { this.maxStack = maxStack; }

    public static AssetMap<Item> getAssetMap() { return AssetStore.items; }

    public int getMaxStack() { return maxStack; }
}
