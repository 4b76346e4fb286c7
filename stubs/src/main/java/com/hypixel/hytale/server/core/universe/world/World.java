// Stand-in for the game server's API: one world, its own thread, its loaded chunks and its entity store.
package com.hypixel.hytale.server.core.universe.world;

import com.google.gson.Gson;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.protocol.MovementSettings;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.movement.MovementManager;
import com.hypixel.hytale.server.core.io.PacketHandler;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joml.Vector3d;

public class World {
    /** Chunks within this many chunks of a player are loaded. */
    private static final int VIEW_CHUNKS = 2;
    private final String name;
    private final ExecutorService thread;
    private final EntityStore entityStore = new EntityStore(this);
    private final Map<Long, WorldChunk> chunks = new ConcurrentHashMap<>();
    private volatile int playerCount;

    public World(String name) {
        this.name = name;
        this.thread = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "World-" + name);
            t.setDaemon(true);
            return t;
        });
    }

    public String getName() { return name; }

    /** Runs the task on this world's own thread, after the tasks queued before it. */
    public void execute(Runnable task) {
        thread.execute(() -> {
            try { task.run(); } catch (Throwable t) { t.printStackTrace(); }
        });
    }

    public EntityStore getEntityStore() { return entityStore; }

    public int getPlayerCount() { return playerCount; }

    public WorldChunk getChunkIfLoaded(long index) { return chunks.get(index); }

    /** The stand-in keeps every loaded chunk in memory, and no other. */
    public WorldChunk getChunkIfInMemory(long index) { return getChunkIfLoaded(index); }

    public WorldChunk loadChunk(long index) { return chunks.computeIfAbsent(index, i -> new WorldChunk()); }

    public void loadChunksAround(double x, double z) {
        for (int dx = -VIEW_CHUNKS; dx <= VIEW_CHUNKS; dx++)
            for (int dz = -VIEW_CHUNKS; dz <= VIEW_CHUNKS; dz++)
                loadChunk(ChunkUtil.indexChunkFromBlock((int) Math.floor(x) + dx * 32, (int) Math.floor(z) + dz * 32));
    }

    /** Connects a player standing at the position, with the game's usual movement settings. On the world thread. */
    public Ref<EntityStore> addPlayer(String username, Vector3d feet) {
        Store<EntityStore> store = entityStore.getStore();
        Ref<EntityStore> ref = store.addEntity();
        UUID uuid = UUID.randomUUID();
        store.putComponent(ref, Player.getComponentType(), new Player());
        store.putComponent(ref, PlayerRef.getComponentType(), new PlayerRef(uuid, username, new PacketHandler()));
        store.putComponent(ref, TransformComponent.getComponentType(), new TransformComponent(feet, new Rotation3f(0f, 0f, 0f)));
        store.putComponent(ref, MovementManager.getComponentType(), new MovementManager(new MovementSettings(1f, 5.5f, 11.8f)));
        store.putComponent(ref, UUIDComponent.getComponentType(), new UUIDComponent(uuid));
        loadChunksAround(feet.x, feet.z);
        playerCount++;
        return ref;
    }

    /** Writes every block, with its state and container, to the world's save file. On the world thread. */
    public void save(Path file) throws IOException {
        List<WorldChunk.SavedBlock> blocks = new ArrayList<>();
        for (WorldChunk chunk : chunks.values()) blocks.addAll(chunk.save());
        Files.createDirectories(file.getParent());
        Files.writeString(file, new Gson().toJson(blocks));
    }

    /** Loads the blocks a save file holds, with their chunks; blocks of unknown types are skipped. */
    public void load(Path file) throws IOException {
        if (!Files.exists(file)) return;
        for (WorldChunk.SavedBlock b : new Gson().fromJson(Files.readString(file), WorldChunk.SavedBlock[].class)) {
            int blockId = BlockType.getAssetMap().getIndex(b.block());
            if (blockId > 0) loadChunk(ChunkUtil.indexChunkFromBlock(b.x(), b.z())).restore(b, blockId);
        }
    }

    public void shutdown() { thread.shutdown(); }
}
