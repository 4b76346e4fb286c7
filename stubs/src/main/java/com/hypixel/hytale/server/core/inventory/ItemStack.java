// Stand-in for the game server's API: a quantity of one item.
package com.hypixel.hytale.server.core.inventory;

public class ItemStack {
    private final String itemId;
    private final int quantity;

    public ItemStack(String itemId, int quantity) {
        this.itemId = itemId;
        this.quantity = quantity;
    }

    public String getItemId() { return itemId; }

    public int getQuantity() { return quantity; }

    public boolean isEmpty() { return quantity <= 0; }

    @Override
    public String toString() { return quantity + " " + itemId; }
}
