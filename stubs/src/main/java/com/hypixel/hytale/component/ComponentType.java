// Stand-in for the game server's API: the key of one kind of component; as a query it matches entities that have it.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.query.Query;

public class ComponentType<S, T> implements Query<S> {
    @Override
    public boolean test(Ref<S> ref) { return ref.components.containsKey(this); }
}
