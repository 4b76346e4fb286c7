// Stand-in for the game server's API: the entities of one world, their components and the world's resources.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.query.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class Store<S> {
    private final S externalData;
    private final Consumer<Ref<S>> onRemove;
    private final List<Ref<S>> entities = new ArrayList<>();
    private final Map<ResourceType<S, ?>, Object> resources = new HashMap<>();

    public Store(S externalData, Consumer<Ref<S>> onRemove) {
        this.externalData = externalData;
        this.onRemove = onRemove;
    }

    public S getExternalData() { return externalData; }

    public Ref<S> addEntity() {
        Ref<S> ref = new Ref<>(this);
        entities.add(ref);
        return ref;
    }

    @SuppressWarnings("unchecked")
    public <T> T getComponent(Ref<S> ref, ComponentType<S, T> type) { return (T) ref.components.get(type); }

    public <T> void putComponent(Ref<S> ref, ComponentType<S, T> type, T component) { ref.components.put(type, component); }

    public void removeEntity(Ref<S> ref, RemoveReason reason) {
        if (!entities.remove(ref)) throw new IllegalStateException("entity is not in this store");
        onRemove.accept(ref);
        ref.valid = false;
    }

    @SuppressWarnings("unchecked")
    public <T> T getResource(ResourceType<S, T> type) { return (T) resources.get(type); }

    public <T> void putResource(ResourceType<S, T> type, T resource) { resources.put(type, resource); }

    /** Hands every entity that the query matches to the consumer, as one chunk. */
    public void forEachChunk(Query<S> query, BiConsumer<ArchetypeChunk<S>, CommandBuffer<S>> consumer) {
        // Every match comes in one chunk, and nothing is called when none matches; the game's
        // store hands over one chunk per archetype, so there a consumer can run more than once.
        List<Ref<S>> matching = entities.stream().filter(query::test).toList();
        if (!matching.isEmpty()) consumer.accept(new ArchetypeChunk<>(matching), new CommandBuffer<>());
    }
}
