// Stand-in for the game server's API: where a system runs relative to other systems.
package com.hypixel.hytale.component.dependency;

public interface Dependency<S> {
}
