// Stand-in for the game server's API: chunk indices of 32 x 32 block columns.
package com.hypixel.hytale.math.util;

public final class ChunkUtil {
    private ChunkUtil() {}

    public static long indexChunkFromBlock(int blockX, int blockZ) {
        return ((long) (blockX >> 5) << 32) | ((blockZ >> 5) & 0xFFFFFFFFL);
    }
}
