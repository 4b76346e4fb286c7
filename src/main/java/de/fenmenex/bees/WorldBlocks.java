package de.fenmenex.bees;

import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.WorldChunk;

import org.joml.Vector3i;

/**
 * World helpers for the modules: block lookups that only read chunks already loaded, so a lookup
 * never forces a chunk load, and the block interaction state.
 */
final class WorldBlocks {

    private WorldBlocks() {}

    static WorldChunk getChunkIfLoaded(World world, long chunkIndex) { return world.getChunkIfLoaded(chunkIndex); }

    static WorldChunk getChunkIfInMemory(World world, long chunkIndex) { return world.getChunkIfInMemory(chunkIndex); }

    /**
     * Every lookup goes through getChunkIfLoaded with the index built from x and z alone, so y
     * never picks the chunk.
     */
    private static WorldChunk chunkAt(World world, int x, int z) {
        return getChunkIfLoaded(world, ChunkUtil.indexChunkFromBlock(x, z));
    }

    /** The block-type index at the cell; 0 (empty) where its chunk is not loaded. */
    static int getBlock(World world, int x, int y, int z) {
        WorldChunk chunk = chunkAt(world, x, z);
        // 0 stands for both an empty cell and an unloaded chunk, so callers can't tell the two
        // apart.
        return chunk == null ? 0 : chunk.getBlock(x, y, z);
    }

    /** The block type at the cell, or null where its chunk is not loaded. */
    static BlockType getBlockType(World world, int x, int y, int z) {
        WorldChunk chunk = chunkAt(world, x, z);
        return chunk == null ? null : chunk.getBlockType(x, y, z);
    }

    /** Sets the interaction state of the block at pos, if that block is still of the given type. */
    static void setBlockInteractionState(World world, Vector3i pos, BlockType type, String state) {
        WorldChunk chunk = chunkAt(world, pos.x, pos.z);
        // Where the chunk is not loaded, the state is not set and nothing reports it.
        if (chunk != null) chunk.setBlockInteractionState(pos.x, pos.y, pos.z, type, state);
    }
}
