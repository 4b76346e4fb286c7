// Stand-in for the game server's API: a player places the item in hand at the target block.
package com.hypixel.hytale.server.core.event.events.ecs;

import com.hypixel.hytale.server.core.inventory.ItemStack;

import org.joml.Vector3i;

public class PlaceBlockEvent extends BlockEvent {
    public PlaceBlockEvent(ItemStack itemInHand, Vector3i targetBlock) { super(itemInHand, targetBlock); }
}
