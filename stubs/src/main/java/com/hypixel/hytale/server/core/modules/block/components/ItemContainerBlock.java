// Stand-in for the game server's API: the item container of a block whose type declares one.
package com.hypixel.hytale.server.core.modules.block.components;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.universe.world.WorldChunk;

public class ItemContainerBlock {
    private static final ComponentType<WorldChunk, ItemContainerBlock> TYPE = new ComponentType<>();
    private final ItemContainer itemContainer;

    public ItemContainerBlock(ItemContainer itemContainer) { this.itemContainer = itemContainer; }

    public static ComponentType<WorldChunk, ItemContainerBlock> getComponentType() { return TYPE; }

    public ItemContainer getItemContainer() { return itemContainer; }
}
