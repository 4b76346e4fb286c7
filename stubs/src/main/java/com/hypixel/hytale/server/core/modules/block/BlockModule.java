// Stand-in for the game server's API: looks up a block's components in its loaded chunk.
package com.hypixel.hytale.server.core.modules.block;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.WorldChunk;

public final class BlockModule {
    private BlockModule() {}

    public static <T> T getComponent(ComponentType<WorldChunk, T> type, World world, int x, int y, int z) {
        WorldChunk chunk = world.getChunkIfLoaded(ChunkUtil.indexChunkFromBlock(x, z));
        return chunk == null ? null : chunk.getComponent(type, x, y, z);
    }
}
