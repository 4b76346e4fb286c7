// Stand-in for the game server's API: a player breaks the target block, holding an item or nothing.
package com.hypixel.hytale.server.core.event.events.ecs;

import com.hypixel.hytale.server.core.inventory.ItemStack;

import org.joml.Vector3i;

public class BreakBlockEvent extends BlockEvent {
    public BreakBlockEvent(ItemStack itemInHand, Vector3i targetBlock) { super(itemInHand, targetBlock); }
}
