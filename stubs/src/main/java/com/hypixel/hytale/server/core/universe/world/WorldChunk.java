// Stand-in for the game server's API: the blocks of one loaded 32 x 32 chunk, with their states and components.
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.modules.block.components.ItemContainerBlock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WorldChunk {
    /** A cell that holds no block is empty: block type index 0. */
    private static final class Cell {
        final int x, y, z, blockId;
        String state = "default";
        final Map<ComponentType<WorldChunk, ?>, Object> components = new HashMap<>();

        Cell(int x, int y, int z, int blockId) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.blockId = blockId;
        }
    }

    /** A block as the world's save file keeps it: its type id, state and container slots. */
    record SavedBlock(int x, int y, int z, String block, String state, ItemStack[] items) {}

    private final Map<Long, Cell> cells = new ConcurrentHashMap<>();

    private static long key(int x, int y, int z) {
        return ((x & 0x3FFFFFFL) << 38) | ((z & 0x3FFFFFFL) << 12) | (y & 0xFFFL);
    }

    public int getBlock(int x, int y, int z) {
        Cell cell = cells.get(key(x, y, z));
        return cell == null ? 0 : cell.blockId;
    }

    public BlockType getBlockType(int x, int y, int z) { return BlockType.getAssetMap().getAsset(getBlock(x, y, z)); }

    /** Sets a block in its default state, with an item container when its type declares one; 0 empties the cell. */
    public void setBlock(int x, int y, int z, int blockId) {
        if (blockId == 0) { cells.remove(key(x, y, z)); return; }
        Cell cell = new Cell(x, y, z, blockId);
        int capacity = BlockType.getAssetMap().getAsset(blockId).getItemContainerCapacity();
        if (capacity > 0) cell.components.put(ItemContainerBlock.getComponentType(), new ItemContainerBlock(new ItemContainer((short) capacity)));
        cells.put(key(x, y, z), cell);
    }

    List<SavedBlock> save() {
        List<SavedBlock> blocks = new ArrayList<>();
        for (Cell c : cells.values()) {
            ItemContainerBlock icb = getComponent(ItemContainerBlock.getComponentType(), c.x, c.y, c.z);
            ItemStack[] items = null;
            if (icb != null) {
                items = new ItemStack[icb.getItemContainer().getCapacity()];
                for (short s = 0; s < items.length; s++) items[s] = icb.getItemContainer().getItemStack(s);
            }
            blocks.add(new SavedBlock(c.x, c.y, c.z, getBlockType(c.x, c.y, c.z).getId(), c.state, items));
        }
        return blocks;
    }

    void restore(SavedBlock b, int blockId) {
        setBlock(b.x(), b.y(), b.z(), blockId);
        cells.get(key(b.x(), b.y(), b.z())).state = b.state();
        ItemContainerBlock icb = getComponent(ItemContainerBlock.getComponentType(), b.x(), b.y(), b.z());
        if (icb != null && b.items() != null) for (ItemStack s : b.items()) if (s != null) icb.getItemContainer().addItemStack(s);
    }

    @SuppressWarnings("unchecked")
    public <T> T getComponent(ComponentType<WorldChunk, T> type, int x, int y, int z) {
        Cell cell = cells.get(key(x, y, z));
        return cell == null ? null : (T) cell.components.get(type);
    }

    /** Sets the interaction state of the block there when it is of that type and the type defines the state. */
    public boolean setBlockInteractionState(int x, int y, int z, BlockType type, String state) {
        Cell cell = cells.get(key(x, y, z));
        if (cell == null || getBlockType(x, y, z) != type || !type.hasState(state)) return false;
        if (!state.equals(cell.state)) HytaleServer.say("[block] " + type.getId() + " at " + x + "," + y + "," + z + " state " + state);
        cell.state = state;
        return true;
    }
}
