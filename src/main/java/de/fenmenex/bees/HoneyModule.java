/*
 * Slows players who stand on FenmenexHoneyBlock by scaling the speed and jump force in their
 * MovementSettings, and restores those values when they step off. A fixed-rate task schedules
 * tickWorld on each world's own thread every 200 ms; tickWorld collects players and their
 * positions, then apply compares each player with the slowed map. The map stores the original
 * values, so each change is sent to the client only once. shutdown cancels the task and has
 * restoreAll return the slowed players to their stored values.
 */
package de.fenmenex.bees;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.protocol.MovementSettings;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.movement.MovementManager;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Honey puddles: slows players standing on a FenmenexHoneyBlock by scaling their
 * MovementManager settings; the settings are only sent when the state changes.
 */
final class HoneyModule {

    static final String HONEY_BLOCK_ID = "FenmenexHoneyBlock";
    /**
     * The period of the fixed-rate task and its first delay, in milliseconds.
     */
    private static final int TICK_MS = 200;

    private final FenmenexBees plugin;
    private ScheduledFuture<?> task;
    /**
     * -2 means the block type has not been looked up yet, -1 means it is unknown (every honey
     * check then reports false), and any other value is the cached asset index.
     */
    private volatile int honeyBlockIdx = -2;
    /** player uuid -> {baseSpeed, jumpForce} while slowed. */
    private final ConcurrentHashMap<UUID, float[]> slowed = new ConcurrentHashMap<>();

    HoneyModule(FenmenexBees plugin) { this.plugin = plugin; }

    void start() {
        // Each tick only schedules work through world.execute, so block reads and component access
        // happen on the world's thread. Throwables are caught so that a failure cannot stop the
        // fixed-rate schedule.
        this.task = HytaleServer.SCHEDULED_EXECUTOR.scheduleAtFixedRate(() -> {
            try {
                Universe.get().getWorlds().forEach((name, world) -> world.execute(() -> {
                    try { tickWorld(world); } catch (Throwable ignored) {}
                }));
            } catch (Throwable ignored) {}
        }, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
    }

    void shutdown() {
        // cancel(false) lets a tick that is already running finish, and then a restore is queued
        // on each world.
        if (task != null) task.cancel(false);
        try {
            Universe.get().getWorlds().forEach((name, world) -> world.execute(() -> {
                try { restoreAll(world); } catch (Throwable ignored) {}
            }));
        } catch (Throwable ignored) {}
    }

    private int honeyBlockIdx() {
        // The lookup runs only until a result is cached; an unknown type or a failed lookup is
        // cached as -1, and no later call retries it.
        if (this.honeyBlockIdx == -2) {
            try {
                int idx = BlockType.getAssetMap().getIndex(HONEY_BLOCK_ID);
                this.honeyBlockIdx = idx == Integer.MIN_VALUE ? -1 : idx; // MIN_VALUE: block type unknown
            } catch (Exception e) {
                this.honeyBlockIdx = -1;
            }
        }
        return this.honeyBlockIdx;
    }

    boolean isOnHoney(World world, double x, double y, double z) {
        int idx = honeyBlockIdx();
        if (idx < 0) return false;
        try {
            int bx = (int) Math.floor(x), bz = (int) Math.floor(z);
            // The 0.1 offset lets a player at y 64.0 check block 63, which is the block under the
            // feet, and then block 62 below it.
            int byFeet = (int) Math.floor(y - 0.1); // block under the feet, and the one below it
            return WorldBlocks.getBlock(world, bx, byFeet, bz) == idx
                    || WorldBlocks.getBlock(world, bx, byFeet - 1, bz) == idx;
        } catch (Exception e) {
            return false;
        }
    }

    private void tickWorld(World world) {
        int idx = honeyBlockIdx();
        if (idx < 0) return;
        Store<EntityStore> store = world.getEntityStore().getStore();
        var transformComp = TransformComponent.getComponentType();
        var playerComp = Player.getComponentType();
        // collect first, apply afterwards outside the chunk iteration
        List<Object[]> players = new ArrayList<>(4);
        store.forEachChunk(Query.and(playerComp, transformComp), (chunk, cmd) -> {
            for (int i = 0; i < chunk.size(); i++) {
                TransformComponent tc = chunk.getComponent(i, transformComp);
                if (tc != null) players.add(new Object[]{chunk.getReferenceTo(i), tc});
            }
        });
        // If the block lookup throws, the player counts as off honey, so a slowed player is
        // restored rather than kept slow.
        for (Object[] entry : players) {
            Ref<EntityStore> ref = (Ref<EntityStore>) entry[0];
            TransformComponent tc = (TransformComponent) entry[1];
            boolean onHoney = false;
            try {
                int bx = (int) Math.floor(tc.getPosition().x());
                int bz = (int) Math.floor(tc.getPosition().z());
                int byFeet = (int) Math.floor(tc.getPosition().y() - 0.1); // block under the feet, and the one below it
                onHoney = WorldBlocks.getBlock(world, bx, byFeet, bz) == idx
                        || WorldBlocks.getBlock(world, bx, byFeet - 1, bz) == idx;
            } catch (Exception ignored) {}
            apply(store, ref, onHoney);
        }
    }

    private void apply(Store<EntityStore> store, Ref<EntityStore> ref, boolean onHoney) {
        try {
            PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
            MovementManager mm = store.getComponent(ref, MovementManager.getComponentType());
            if (playerRef == null || mm == null) return;
            MovementSettings s = mm.getSettings();
            // Settings that are missing or have zero mass are left alone.
            if (s == null || s.mass == 0f) return;
            UUID id = playerRef.getUuid();
            float[] base = this.slowed.get(id);
            // The base values are recorded only when a player first steps on honey, so later ticks
            // on honey do not shrink them again; for example, a baseSpeed of 4 becomes 2 once with
            // the default factor 0.5.
            if (onHoney && base == null) {
                base = new float[]{s.baseSpeed, s.jumpForce};
                this.slowed.put(id, base);
                s.baseSpeed = base[0] * (float) this.plugin.config().honeySlowFactor;
                s.jumpForce = base[1] * (float) this.plugin.config().honeyJumpFactor;
                mm.update(playerRef.getPacketHandler());
            } else if (!onHoney && base != null) {
                this.slowed.remove(id);
                s.baseSpeed = base[0];
                s.jumpForce = base[1];
                mm.update(playerRef.getPacketHandler());
            }
        } catch (Exception ignored) {}
    }

    private void restoreAll(World world) {
        Store<EntityStore> store = world.getEntityStore().getStore();
        var playerComp = Player.getComponentType();
        // Only players found in a world's entity store are restored, and their entries are removed
        // from the map as they are processed.
        store.forEachChunk(Query.and(playerComp), (chunk, cmd) -> {
            for (int i = 0; i < chunk.size(); i++) {
                try {
                    PlayerRef pr = chunk.getComponent(i, PlayerRef.getComponentType());
                    if (pr == null) continue;
                    float[] base = this.slowed.remove(pr.getUuid());
                    if (base == null) continue;
                    MovementManager mm = chunk.getComponent(i, MovementManager.getComponentType());
                    if (mm != null && mm.getSettings() != null) {
                        mm.getSettings().baseSpeed = base[0];
                        mm.getSettings().jumpForce = base[1];
                        mm.update(pr.getPacketHandler());
                    }
                } catch (Exception ignored) {}
            }
        });
    }
}
