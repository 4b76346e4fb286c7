// Stand-in for the game server's API: one hit of damage to an entity, as an event the damage systems handle.
package com.hypixel.hytale.server.core.modules.entity.damage;

public class Damage {
    private final DamageCause cause;
    private float amount;
    private boolean cancelled;

    public Damage(DamageCause cause, float amount) {
        this.cause = cause;
        this.amount = amount;
    }

    public DamageCause getCause() { return cause; }

    public float getAmount() { return amount; }

    public void setAmount(float amount) { this.amount = amount; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
