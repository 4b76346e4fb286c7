// Stand-in for the game server's API: a fixed number of item slots.
package com.hypixel.hytale.server.core.inventory.container;

import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.transaction.ItemStackTransaction;

public class ItemContainer {
    private final ItemStack[] slots;

    public ItemContainer(short capacity) { this.slots = new ItemStack[capacity]; }

    public synchronized short getCapacity() { return (short) slots.length; }

    public synchronized ItemStack getItemStack(short slot) { return slots[slot]; }

    public synchronized ItemStack removeItemStackFromSlot(short slot) {
        ItemStack removed = slots[slot];
        slots[slot] = null;
        return removed;
    }

    /** Merges into stacks of the same item, then fills empty slots; a stack that does not fit whole changes nothing. */
    public synchronized ItemStackTransaction addItemStack(ItemStack stack) {
        Item item = Item.getAssetMap().getAsset(stack.getItemId());
        int max = item == null ? 1 : item.getMaxStack();
        int room = 0;
        for (ItemStack s : slots) room += s == null ? max : s.getItemId().equals(stack.getItemId()) ? Math.max(0, max - s.getQuantity()) : 0;
        if (room < stack.getQuantity()) return new ItemStackTransaction(false);
        int left = stack.getQuantity();
        for (int pass = 0; pass < 2 && left > 0; pass++) {
            for (int i = 0; i < slots.length && left > 0; i++) {
                ItemStack s = slots[i];
                boolean fits = pass == 0 ? s != null && s.getItemId().equals(stack.getItemId()) : s == null;
                if (!fits) continue;
                int have = s == null ? 0 : s.getQuantity(), put = Math.min(left, max - have);
                if (put <= 0) continue;
                slots[i] = new ItemStack(stack.getItemId(), have + put);
                left -= put;
            }
        }
        return new ItemStackTransaction(true);
    }
}
