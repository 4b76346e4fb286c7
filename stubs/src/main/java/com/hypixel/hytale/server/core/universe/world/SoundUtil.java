// Stand-in for the game server's API: plays a sound event in the world (the stand-in prints it).
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.SoundCategory;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.asset.type.soundevent.config.SoundEvent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class SoundUtil {
    private SoundUtil() {}

    public static void playSoundEvent3d(int soundEventIndex, SoundCategory category, double x, double y, double z,
                                        Store<EntityStore> store) {
        // This stub ignores the category and the store and only prints the sound's id, unlike the
        // game server, which plays the sound in that world.
        HytaleServer.say(String.format("[sound] %s at %.1f,%.1f,%.1f",
                SoundEvent.getAssetMap().getAsset(soundEventIndex).getId(), x, y, z));
    }
}
