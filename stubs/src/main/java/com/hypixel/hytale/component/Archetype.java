// Stand-in for the game server's API: a set of component types; the empty one matches every entity.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.query.Query;

public class Archetype<S> implements Query<S> {
    public static <S> Archetype<S> empty() { return new Archetype<>(); }

    @Override
    public boolean test(Ref<S> ref) { return true; }
}
