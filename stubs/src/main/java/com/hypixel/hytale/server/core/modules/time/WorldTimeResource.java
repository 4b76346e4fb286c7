// Stand-in for the game server's API: a world's time of day, as the sunlight factor (1 = full day, 0 = night).
package com.hypixel.hytale.server.core.modules.time;

import com.hypixel.hytale.component.ResourceType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class WorldTimeResource {
    private static final ResourceType<EntityStore, WorldTimeResource> TYPE = new ResourceType<>();
    private volatile double sunlightFactor = 1.0;

    public static ResourceType<EntityStore, WorldTimeResource> getResourceType() { return TYPE; }

    public double getSunlightFactor() { return sunlightFactor; }

    public void setSunlightFactor(double sunlightFactor) { this.sunlightFactor = sunlightFactor; }
}
