/*
 * Runs a plugin that registers hives when a FenmenexHive item is placed, and harvests or removes
 * them when a hive block is broken. It also cushions fall damage on honey blocks and offers an
 * operator command to inspect, fill, empty and reload. setup loads config.json first, then creates
 * BeeModule and HoneyModule and registers the event systems and the command; start launches both
 * modules' ticking, and shutdown stops them. The block-event handlers pass work to BeeModule
 * through world.execute, and every part reads the shared BeesConfig through the volatile config
 * field.
 */
package de.fenmenex.bees;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.hypixel.hytale.component.Archetype;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.dependency.Dependency;
import com.hypixel.hytale.component.dependency.Order;
import com.hypixel.hytale.component.dependency.RootDependency;
import com.hypixel.hytale.component.dependency.SystemDependency;
import com.hypixel.hytale.component.dependency.SystemGroupDependency;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.event.events.ecs.BreakBlockEvent;
import com.hypixel.hytale.server.core.event.events.ecs.PlaceBlockEvent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageCause;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageModule;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageSystems;
import com.hypixel.hytale.server.core.permissions.PermissionsModule;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

import org.joml.Vector3i;

public class FenmenexBees extends JavaPlugin {

    /**
     * Gson reads config.json and writes it back with pretty printing, so the rewritten file stays
     * easy for people to edit.
     */
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Volatile because scheduled module threads and world threads read it while a reload swaps in
     * a whole new object; a reader sees either the old object or the new one, never a half-filled
     * one.
     */
    private volatile BeesConfig config = new BeesConfig();
    /**
     * Gson creates this through its implicit no-arg constructor, so any key missing from
     * config.json keeps the default shown here.
     */
    public static class BeesConfig {
        /**
         * Gson serializes this field as well, so every rewrite of config.json carries this
         * explanation of the keys.
         */
        String _info = "FenmenexBees - beesPerHive: bees per placed hive; flightSpeed: blocks/s; "
                + "pollinateSeconds: hover time on a flower; stayNectarSeconds/stayEmptySeconds: time inside "
                + "the hive after a delivery / an empty trip; flowerRadius: flower search range around the hive; "
                + "activeRadiusBlocks: hives freeze when no player is closer; honeyLevelMax: fill states (0-5); "
                + "nightSunlightThreshold: below this sunlight bees stay home; worldWhitelist: empty = all worlds. "
                + "/gbees reload applies changes.";
        public int beesPerHive = 3;
        public double flightSpeed = 3.0;
        public int pollinateSeconds = 20;
        public int stayNectarSeconds = 120;
        public int stayEmptySeconds = 30;
        public int flowerRadius = 12;
        public int activeRadiusBlocks = 96;
        public int honeyLevelMax = 5;
        public double nightSunlightThreshold = 0.25;
        public boolean debugLog = false;
        public double yawOffsetDeg = 180.0;
        /** Multiplicators while walking on FenmenexHoneyBlock puddles: speed, jump, fall damage. */
        public double honeySlowFactor = 0.5;
        public double honeyJumpFactor = 0.6;
        public double honeyFallDamageFactor = 0.2;
        public List<String> worldWhitelist = new ArrayList<>();
    }

    /**
     * Package-private accessors used by the modules; config() returns whatever object the last
     * successful load installed.
     */
    Path dataDir() { return getDataDirectory(); }
    BeesConfig config() { return this.config; }

    private BeeModule beeModule;
    private HoneyModule honeyModule;

    public FenmenexBees(@Nonnull final JavaPluginInit init) {
        super(init);
    }

    @Override
    protected void setup() {
        // The config is loaded before the modules and systems are created, so they start out with
        // the file's values rather than only the built-in defaults.
        this.loadConfig();
        this.beeModule = new BeeModule(this);
        this.honeyModule = new HoneyModule(this);
        this.getEntityStoreRegistry().registerSystem(new HivePlaceSystem());
        this.getEntityStoreRegistry().registerSystem(new HiveBreakSystem());

        this.getEntityStoreRegistry().registerSystem(new HoneyFallCushion(this));
        this.getCommandRegistry().registerCommand(new BeesCommand(this));
    }

    @Override
    protected void start(){
        // setup has already created both modules, so these calls can run without null checks.
        this.beeModule.start();
        this.honeyModule.start();
    }

    // ── events ───────────────────────────────────────────────────────────────────────────────

    public class HivePlaceSystem extends EntityEventSystem<EntityStore, PlaceBlockEvent> {
        public HivePlaceSystem() { super(PlaceBlockEvent.class); }

        /**
         * Reacts to every block placement, whatever the placing entity is (the query is empty),
         * and hands hive placements straight to BeeModule on the current thread.
         */
        @Override
        public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> chunk, @Nonnull Store<EntityStore> store,
                           @Nonnull CommandBuffer<EntityStore> buffer, @Nonnull PlaceBlockEvent event) {
            try {
                ItemStack item = event.getItemInHand();
                // Only placing a FenmenexHive item registers a hive; every other placement is
                // ignored.
                if (item == null || item.isEmpty() || !"FenmenexHive".equals(item.getItemId())) return;
                // Any exception in this handler is swallowed, so a failed registration only skips
                // that hive and never breaks the placement itself.
                World world = store.getExternalData().getWorld();
                if (world == null) return;
                Vector3i t = event.getTargetBlock();
                beeModule.onHivePlaced(world, t.x, t.y, t.z);
            } catch (Exception ignored) {
            }
        }

        /**
         * An empty archetype query means the system is not limited to entities with particular
         * components; lastSet orders it after the root systems.
         */
        @Nonnull @Override public Query<EntityStore> getQuery() { return Archetype.empty(); }
        @Nonnull @Override public Set<Dependency<EntityStore>> getDependencies() { return RootDependency.lastSet(); }
    }

    public class HiveBreakSystem extends EntityEventSystem<EntityStore, BreakBlockEvent> {
        public HiveBreakSystem() { super(BreakBlockEvent.class); }

        @Override
        public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> chunk, @Nonnull Store<EntityStore> store,
                           @Nonnull CommandBuffer<EntityStore> buffer, @Nonnull BreakBlockEvent event) {
            try {
                // If another system has already cancelled the break, the hive stays registered.
                if (event.isCancelled()) return;
                Vector3i t = event.getTargetBlock();
                World world = store.getExternalData().getWorld();
                if (world == null || !beeModule.isHiveAt(world.getName(), t.x, t.y, t.z)) return;
                int x = t.x, y = t.y, z = t.z;
                // shears: harvest instead of breaking
                ItemStack held = event.getItemInHand();
                // Any item whose id contains "Shears" counts as shears, for example a hypothetical
                // "Iron_Shears".
                String id = (held == null || held.isEmpty()) ? null : held.getItemId();
                if (id != null && id.contains("Shears")) {
                    // Cancelling the event keeps the hive block in the world, so shearing takes
                    // honey without losing the hive.
                    event.setCancelled(true);
                    // The entity at this chunk index is the one breaking the block; its ref and
                    // PlayerRef are captured so the harvest can later give items or messages to
                    // that player.
                    Ref<EntityStore> playerRef = chunk.getReferenceTo(index);
                    PlayerRef player = chunk.getComponent(index, PlayerRef.getComponentType());
                    world.execute(() -> beeModule.shearHarvest(world, x, y, z, playerRef, store, player));
                    return;
                }
                // Unregistering is deferred to the world thread; the coordinates were copied into
                // the effectively final locals x, y and z for use in the lambdas.
                world.execute(() -> beeModule.onHiveBroken(world, x, y, z));
            } catch (Exception ignored) {
            }
        }

        @Nonnull @Override public Query<EntityStore> getQuery() { return Archetype.empty(); }
        @Nonnull @Override public Set<Dependency<EntityStore>> getDependencies() { return RootDependency.lastSet(); }
    }

// ── admin command ────────────────────────────────────────────────────────────────────────

    private void sendInfo(Store<EntityStore> store, Ref<EntityStore> ref, PlayerRef player, World world) {
        // Runs on the world thread so it can read the player's transform and BeeModule state
        // without crossing threads; it reports the nearest hive within 16 blocks, or only the
        // total count if there is none.
        world.execute(() -> {
            try {
                TransformComponent t = store.getComponent(ref, TransformComponent.getComponentType());
                if (t == null) return;
                double px = t.getPosition().x(), py = t.getPosition().y(), pz = t.getPosition().z();
                BeeModule.HiveData nearest = beeModule.nearestHive(world.getName(), px, py, pz, 16.0);
                if (nearest == null) {
                    player.sendMessage(Message.raw(beeModule.hiveCount()
                            + " hives registered. None within 16 blocks - stand next to one for details."));
                    return;
                }
                StringBuilder sb = new StringBuilder("Hive ")
                        .append(nearest.x).append(",").append(nearest.y).append(",").append(nearest.z)
                        .append(" honey ").append(nearest.honey).append("/").append(config.honeyLevelMax)
                        .append(", flowers cached: ").append(beeModule.cachedFlowerCount(nearest))
                        .append(". Bees:");
                // Bee state codes outside 0 to 3 are clamped before the lookup, so for example
                // state 5 prints "flying home" instead of throwing an index error.
                String[] stateNames = {"in hive", "to flower", "pollinating", "flying home"};
                for (BeeModule.BeeData b : nearest.bees) {
                    sb.append(" [").append(stateNames[Math.max(0, Math.min(3, b.state))])
                            .append(b.nectar ? "+pollen" : "").append("]");
                }
                player.sendMessage(Message.raw(sb.toString()));
            } catch (Exception e) {
                player.sendMessage(Message.raw("Info failed: " + e.getMessage()));
            }
        });
    }

    /**
     * Finds the hive nearest the player, within 16 blocks, on the world thread, and overwrites its
     * honey level. assertHiveState then receives the changed hive, and the player is told the
     * final value.
     */
    private void setHoney(Store<EntityStore> store, Ref<EntityStore> ref, PlayerRef player, World world, int honey) {
        world.execute(() -> {
            try {
                TransformComponent t = store.getComponent(ref, TransformComponent.getComponentType());
                if (t == null) return;
                BeeModule.HiveData nearest = beeModule.nearestHive(world.getName(), t.getPosition().x(), t.getPosition().y(),
                        t.getPosition().z(), 16.0);
                if (nearest == null) {
                    player.sendMessage(Message.raw("No hive within 16 blocks."));
                    return;
                }
                // The level is clamped to the configured range, so asking for 9 with honeyLevelMax
                // 5 stores 5, and asking for -1 stores 0.
                nearest.honey = Math.max(0, Math.min(config.honeyLevelMax, honey));
                beeModule.assertHiveState(world, nearest);
                player.sendMessage(Message.raw("Hive honey level set to " + nearest.honey + "."));
            } catch (Exception e) {
                player.sendMessage(Message.raw("Failed: " + e.getMessage()));
            }
        });
    }

    /**
     * The bare /gbees command behaves like /gbees info; each subcommand is its own
     * AbstractPlayerCommand holding the plugin.
     */
    public static class BeesCommand extends AbstractPlayerCommand {
        private final FenmenexBees plugin;

        public BeesCommand(FenmenexBees plugin) {
            super("gbees", "(OP) Bees: /gbees info, fill, empty, reload");
            // The framework permission check is turned off, so access is decided only by requireOp
            // at the start of each execute.
            this.requireNoPermission();
            this.plugin = plugin;
            this.addSubCommand(new InfoSub(plugin));
            this.addSubCommand(new FillSub(plugin));
            this.addSubCommand(new EmptySub(plugin));
            this.addSubCommand(new ReloadSub(plugin));
        }

        @Override
        protected void execute(@Nonnull CommandContext ctx, @Nonnull Store<EntityStore> store,
                               @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef player, @Nonnull World world) {
            // Every command and subcommand runs this check first; a non-operator only gets the
            // refusal message.
            if (!plugin.requireOp(player)) return;
            plugin.sendInfo(store, ref, player, world);
        }
    }

    public static class InfoSub extends AbstractPlayerCommand {
        private final FenmenexBees plugin;
        public InfoSub(FenmenexBees plugin) { super("info", "Show the nearest hive and its bees"); this.requireNoPermission(); this.plugin = plugin; }
        @Override protected void execute(@Nonnull CommandContext ctx, @Nonnull Store<EntityStore> store,
                               @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef player, @Nonnull World world) {
            if (!plugin.requireOp(player)) return;
            plugin.sendInfo(store, ref, player, world);
        }
    }

    public static class FillSub extends AbstractPlayerCommand {
        private final FenmenexBees plugin;
        public FillSub(FenmenexBees plugin) { super("fill", "Set the nearest hive to full honey (test)"); this.requireNoPermission(); this.plugin = plugin; }
        @Override protected void execute(@Nonnull CommandContext ctx, @Nonnull Store<EntityStore> store,
                               @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef player, @Nonnull World world) {
            if (!plugin.requireOp(player)) return;
            plugin.setHoney(store, ref, player, world, plugin.config.honeyLevelMax);
        }
    }

    public static class EmptySub extends AbstractPlayerCommand {
        private final FenmenexBees plugin;
        public EmptySub(FenmenexBees plugin) { super("empty", "Set the nearest hive to honey level 0 (test)"); this.requireNoPermission(); this.plugin = plugin; }
        @Override protected void execute(@Nonnull CommandContext ctx, @Nonnull Store<EntityStore> store,
                               @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef player, @Nonnull World world) {
            if (!plugin.requireOp(player)) return;
            plugin.setHoney(store, ref, player, world, 0);
        }
    }

    public static class ReloadSub extends AbstractPlayerCommand {
        private final FenmenexBees plugin;
        public ReloadSub(FenmenexBees plugin) { super("reload", "Reload config.json"); this.requireNoPermission(); this.plugin = plugin; }
        @Override protected void execute(@Nonnull CommandContext ctx, @Nonnull Store<EntityStore> store,
                               @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef player, @Nonnull World world) {
            if (!plugin.requireOp(player)) return;
            // A parse failure keeps the running config and leaves the file untouched. On success
            // the new object replaces the old one for every later read.
            if (!plugin.loadConfig()) { player.sendMessage(Message.raw("config.json could not be parsed; the current config stays.")); return; }
            player.sendMessage(Message.raw("FenmenexBees config reloaded."));
        }
    }

    @Override
    protected void shutdown() {
        // The null checks cover a shutdown that happens without setup having created the modules.
        if (this.beeModule != null) this.beeModule.shutdown();
        if (this.honeyModule != null) this.honeyModule.shutdown();
    }

    /**
     * Builds a fresh BeesConfig from config.json, or from the defaults if the file is missing,
     * clamps it, and writes it back. It installs the result unless parsing failed, and returns
     * false only in that case.
     */
    private boolean loadConfig() {
        Path file = dataDir().resolve("config.json");
        BeesConfig cfg = new BeesConfig();
        try {
            if (Files.exists(file)) {
                // An empty file makes Gson return null, which the next line replaces with the
                // defaults.
                cfg = gson.fromJson(new String(Files.readAllBytes(file)), BeesConfig.class);
                if (cfg == null) cfg = new BeesConfig();
            }
            if (cfg.worldWhitelist == null) cfg.worldWhitelist = new ArrayList<>();
            // Clamping examples: beesPerHive 0 becomes 1 and 9 becomes 6, honeyLevelMax 8 becomes
            // 5, and flightSpeed 20 becomes 10. Other numeric fields are used as read.
            cfg.beesPerHive = Math.max(1, Math.min(6, cfg.beesPerHive));
            cfg.honeyLevelMax = Math.max(1, Math.min(5, cfg.honeyLevelMax));
            cfg.flightSpeed = Math.max(0.5, Math.min(10, cfg.flightSpeed));
            Files.createDirectories(dataDir());
            // Writing the normalized config back adds keys the file lacked and replaces
            // out-of-range values with their clamped versions.
            Files.write(file, gson.toJson(cfg).getBytes());
        } catch (JsonParseException e) {
            // A syntax error keeps the config in effect (the defaults at setup) and the file as written.
            System.out.println("[BEES] config.json parse failed: " + e.getMessage());
            return false;
        } catch (IOException e) {
            // keep whatever was loaded so far
        }
        // An IOException during the existence check, read, directory creation or write still ends
        // here, so the values parsed and clamped so far are installed.
        this.config = cfg;
        return true;
    }

    // ── misc helpers ─────────────────────────────────────────────────────────────────────────

    private boolean requireOp(PlayerRef player) {
        // Holding the wildcard permission "*" counts as operator. If the permission lookup throws,
        // the player is treated as not an operator and gets the refusal message.
        try {
            if (PermissionsModule.get().hasPermission(player.getUuid(), "*")) return true;
        } catch (Exception ignored) {
        }
        player.sendMessage(Message.raw("This command is admin-only (OP)."));
        return false;
    }

    // ── honey fall cushion ───────────────────────────────────────────────────────────────────

    /**
     * Scales fall damage by honeyFallDamageFactor when landing on honey; a remainder
     * below 0.5 is cancelled entirely.
     */
    public static class HoneyFallCushion extends DamageSystems.ApplyDamage {
        /**
         * This handler runs after the damage gather and filter groups and before the standard
         * ApplyDamage system, so it sees the final fall amount and can still shrink or cancel it
         * before health is reduced.
         */
        private static final Set<Dependency<EntityStore>> DEPS = Set.of(
                new SystemDependency(Order.BEFORE, DamageSystems.ApplyDamage.class),
                new SystemGroupDependency(Order.AFTER, DamageModule.get().getGatherDamageGroup()),
                new SystemGroupDependency(Order.AFTER, DamageModule.get().getFilterDamageGroup()));

        private final FenmenexBees plugin;
        public HoneyFallCushion(FenmenexBees plugin) { this.plugin = plugin; }

        @Nonnull @Override
        public Set<Dependency<EntityStore>> getDependencies() { return DEPS; }

        @Override
        public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> chunk,
                           @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> cmd,
                           @Nonnull Damage damage) {
            try {
                if (damage.isCancelled()) return;
                if (damage.getCause() != DamageCause.FALL) return;
                // The module is read on every call, and a null module skips the cushion.
                HoneyModule honeyModule = this.plugin.honeyModule;
                if (honeyModule == null) return;
                TransformComponent pos = chunk.getComponent(index, TransformComponent.getComponentType());
                World world = store.getExternalData().getWorld();
                if (pos == null || world == null) return;
                if (!honeyModule.isOnHoney(world, pos.getPosition().x(), pos.getPosition().y(), pos.getPosition().z())) return;
                // With the default factor 0.2, a fall of 10 becomes 2.0 and is applied, while a
                // fall of 2 gives 0.4, which is below 0.5, so the damage is cancelled and set to
                // 0.
                float reduced = (float) (damage.getAmount() * this.plugin.config().honeyFallDamageFactor);
                if (reduced < 0.5f) {
                    damage.setCancelled(true);
                    damage.setAmount(0f);
                } else {
                    damage.setAmount(reduced);
                }
            } catch (Exception ignored) {
            }
        }
    }
}
