// Stand-in for the game server's API: a sound event that can be played in the world.
package com.hypixel.hytale.server.core.asset.type.soundevent.config;

import com.hypixel.hytale.server.core.asset.AssetMap;
import com.hypixel.hytale.server.core.asset.AssetStore;

public class SoundEvent {
    private final String id;

    public SoundEvent(String id) { this.id = id; }

    public static AssetMap<SoundEvent> getAssetMap() { return AssetStore.soundEvents; }

    public String getId() { return id; }
}
