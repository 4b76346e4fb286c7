// Stand-in for the game server's API: a named group of systems that dependencies can point at.
package com.hypixel.hytale.component;

public class SystemGroup<S> {
}
