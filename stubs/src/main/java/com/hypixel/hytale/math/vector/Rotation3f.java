// Stand-in for the game server's API: an entity's rotation in radians.
package com.hypixel.hytale.math.vector;

public class Rotation3f {
    private float pitch, yaw, roll;

    public Rotation3f(float pitch, float yaw, float roll) {
        this.pitch = pitch;
        this.yaw = yaw;
        this.roll = roll;
    }

    public void setYaw(float yaw) { this.yaw = yaw; }
}
