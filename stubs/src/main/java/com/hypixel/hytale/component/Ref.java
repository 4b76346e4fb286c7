// Stand-in for the game server's API: a handle to one entity of a Store, holding its components.
package com.hypixel.hytale.component;

import java.util.HashMap;
import java.util.Map;

public class Ref<S> {
    final Store<S> store;
    final Map<ComponentType<S, ?>, Object> components = new HashMap<>();
    volatile boolean valid = true;

    Ref(Store<S> store) { this.store = store; }

    public boolean isValid() { return valid; }
}
