// Stand-in for the game server's API: the player component: inventory and health.
package com.hypixel.hytale.server.core.entity.entities;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class Player {
    private static final ComponentType<EntityStore, Player> TYPE = new ComponentType<>();
    private final ItemContainer inventory = new ItemContainer((short) 36);
    private float health = 100f;

    public static ComponentType<EntityStore, Player> getComponentType() { return TYPE; }

    public ItemContainer getInventory() { return inventory; }

    /** Takes damage from health and returns what is left. */
    public float damage(float amount) { return health -= amount; }

    /** Puts the stack into the player's inventory; what does not fit is dropped. */
    public static void giveItem(ItemStack item, Ref<EntityStore> ref, Store<EntityStore> store) {
        Player player = store.getComponent(ref, TYPE);
        boolean added = player.inventory.addItemStack(item).succeeded();
        HytaleServer.say("[item] " + (added ? "received " : "no room, dropped ") + item);
    }
}
