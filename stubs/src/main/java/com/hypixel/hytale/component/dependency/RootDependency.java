// Stand-in for the game server's API: a system with no other ordering than coming after the rest.
package com.hypixel.hytale.component.dependency;

import java.util.Set;

public class RootDependency<S> implements Dependency<S> {
    public static <S> Set<Dependency<S>> lastSet() { return Set.of(new RootDependency<>()); }
}
