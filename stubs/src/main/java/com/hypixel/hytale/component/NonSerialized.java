// Stand-in for the game server's API: the marker component of entities that the world never saves.
package com.hypixel.hytale.component;

public class NonSerialized {
    private static final NonSerialized INSTANCE = new NonSerialized();

    public static NonSerialized get() { return INSTANCE; }
}
