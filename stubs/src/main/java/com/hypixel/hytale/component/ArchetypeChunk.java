// Stand-in for the game server's API: a run of entities handed to a system or a forEachChunk consumer.
package com.hypixel.hytale.component;

import java.util.List;

public class ArchetypeChunk<S> {
    private final List<Ref<S>> refs;

    public ArchetypeChunk(List<Ref<S>> refs) { this.refs = refs; }

    public int size() { return refs.size(); }

    public Ref<S> getReferenceTo(int index) { return refs.get(index); }

    public <T> T getComponent(int index, ComponentType<S, T> type) {
        Ref<S> ref = refs.get(index);
        return ref.store.getComponent(ref, type);
    }
}
