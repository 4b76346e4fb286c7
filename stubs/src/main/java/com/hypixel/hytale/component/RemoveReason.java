// Stand-in for the game server's API: why an entity leaves its store.
package com.hypixel.hytale.component;

public enum RemoveReason { REMOVE }
