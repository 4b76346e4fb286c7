// Stand-in for the game server's API: the movement values the server sends to a player's client.
package com.hypixel.hytale.protocol;

public class MovementSettings {
    public float mass;
    public float baseSpeed;
    public float jumpForce;

    public MovementSettings(float mass, float baseSpeed, float jumpForce) {
        this.mass = mass;
        this.baseSpeed = baseSpeed;
        this.jumpForce = jumpForce;
    }

    @Override
    public String toString() {
        return String.format("MovementSettings mass=%.2f baseSpeed=%.2f jumpForce=%.2f", mass, baseSpeed, jumpForce);
    }
}
