// Stand-in for the game server's API: handed to systems beside the store; the plugin queues nothing on it.
package com.hypixel.hytale.component;

public class CommandBuffer<S> {
}
