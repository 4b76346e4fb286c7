// Stand-in for the game server's API: the key of one per-store resource.
package com.hypixel.hytale.component;

public class ResourceType<S, T> {
}
