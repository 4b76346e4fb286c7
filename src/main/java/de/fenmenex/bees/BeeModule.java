package de.fenmenex.bees;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.NonSerialized;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.protocol.SoundCategory;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.soundevent.config.SoundEvent;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.inventory.transaction.ItemStackTransaction;
import com.hypixel.hytale.server.core.modules.block.BlockModule;
import com.hypixel.hytale.server.core.modules.block.components.ItemContainerBlock;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.time.WorldTimeResource;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.SoundUtil;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.npc.NPCPlugin;
import com.hypixel.hytale.server.npc.entities.NPCEntity;

import it.unimi.dsi.fastutil.Pair;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.joml.Vector3d;
import org.joml.Vector3i;

/**
 * Bee swarm module. Every bee is an NPC whose position is driven by a
 * server-side flight controller: bees fly to flower blocks, hover, and return;
 * honey builds per hive and is turned into honeycomb.
 *
 *   - A hive = FenmenexHive block with beesPerHive bees (config).
 *   - State machine: IN_HIVE -> TO_FLOWER -> POLLINATE -> HOME -> IN_HIVE.
 *   - Activity only runs when a player is within activeRadiusBlocks of the hive.
 *   - Position + mid-flight state are persisted and resumed after restart.
 */
final class BeeModule {

static final String HIVE_BLOCK_ID = "FenmenexHive";
static final String BEE_ROLE = "FenmenexBee";
static final String APPEARANCE_BASE = "FenmenexBee";
static final String APPEARANCE_POLLEN = "FenmenexBee_Pollen";
static final String COMB_ITEM = "FenmenexHoneycomb";
/** Honeycomb yielded per auto-harvest when honey (level) is full. */
private static final int COMBS_PER_HARVEST = 3;
private static final int COMB_MAX_STACK = 64;
private static final String SOUND_BUZZ = "FenmenexBees_Buzz";
private static final String SOUND_PLOP = "FenmenexBees_Plop";

private final FenmenexBees plugin;

/** Play a world sound event at a position; silently skipped if the event is unknown. */
private void playSound(Store<EntityStore> store, String soundId, double x, double y, double z) {
try {
int idx = SoundEvent.getAssetMap().getIndexOrDefault(soundId, Integer.MIN_VALUE);
if (idx != Integer.MIN_VALUE) SoundUtil.playSoundEvent3d(idx, SoundCategory.SFX, x, y, z, store);
} catch (Exception ignored) {}
}

static final class BeeData {
String id; int state = ST_IN_HIVE; boolean nectar = false; int timer;
double px, py, pz; int fx, fy, fz;
transient Ref<EntityStore> ref; transient long nextRespawnTry;
transient double phase = Math.random() * Math.PI * 2;
}

static final class HiveData {
String world; int x, y, z;
/** Honey level, 0..honeyLevelMax. Persisted; shown through the hive block's interaction state. */
int honey = 0;
List<BeeData> bees = new ArrayList<>();
transient List<int[]> flowers; transient long flowersScannedAt;
/** True once the block state was asserted to match honey; reset while no player is near. */
transient boolean stateAsserted;
/** Ticks until the hive block is checked for existence again. */
transient int blockCheckIn = BLOCK_CHECK_TICKS;
String key() { return world + "|" + x + "," + y + "," + z; }
static String key(String w, int x, int y, int z) { return w + "|" + x + "," + y + "," + z; }
}

BeeModule(FenmenexBees plugin) { this.plugin = plugin; }

private void dbg(String s) { if (plugin.config().debugLog) System.out.println("[BEES] " + s); }

/** Time of the last logged tick error, for throttling. */
private volatile long lastErrLog = 0;
private void logTickError(Throwable t) {
long now = System.currentTimeMillis();
if (now - lastErrLog < 5000) return; // throttle: a crashing tick must not flood the console
lastErrLog = now;
System.out.println("[BEES] TICK ERROR: " + t);
t.printStackTrace();
}
private static String beeTag(HiveData h, BeeData be) {
return "bee " + (be.id == null ? "?" : be.id.substring(0, 8))
+ " (hive " + h.x + "," + h.y + "," + h.z + ")";
}

static final int ST_IN_HIVE = 0;
static final int ST_TO_FLOWER = 1;
static final int ST_POLLINATE = 2;
static final int ST_HOME = 3;

private static final int BUZZ_PERIOD_TICKS = 50;
private static final int TICK_MS = 50;
private static final long RESPAWN_RETRY_MS = 1000L;
private static final long FLOWER_CACHE_MS = 5 * 60_000L;
/** Hive-block existence check interval in ticks (~5 s at 20 TPS). */
private static final int BLOCK_CHECK_TICKS = 100;

private final ConcurrentHashMap<String, HiveData> hives = new ConcurrentHashMap<>();
/** Block-type indices that count as flowers, resolved once from the block-type
  * asset map: every Plant_Flower_* id except poisoned variants. */
private final Set<Integer> flowerIds = new HashSet<>();
private ScheduledFuture<?> tickTask;
private ScheduledFuture<?> saveTask;
private volatile boolean dirty = false;
private long tickCount = 0;
/** Bee role index: -2 = not resolved yet, -1 = lookup failed. */
private volatile int beeRoleIdx = -2;

private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();

// --------------------------------------------------------------- lifecycle

void start() {
loadHives();
tickTask = HytaleServer.SCHEDULED_EXECUTOR.scheduleAtFixedRate(() -> {
try {
// The counter is not advanced while there are no hives, so periodic checks keyed on tickCount
// pause as well.
if (hives.isEmpty()) return;
tickCount++;
// Tick every world that has players, on that world's own thread.
for (Map.Entry<String, World> e : Universe.get().getWorlds().entrySet()) {
World world = e.getValue();
if (world.getPlayerCount() <= 0) continue;
// Store and entity access must happen on the world's own thread, so the work is queued with
// world.execute instead of running on the scheduler thread.
world.execute(() -> { try { tickWorld(world); } catch (Throwable t) { logTickError(t); } });
}
} catch (Throwable t) { }
}, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);

saveTask = HytaleServer.SCHEDULED_EXECUTOR.scheduleAtFixedRate(() -> {
// An exception escaping a scheduleAtFixedRate task would cancel all future runs, so everything is
// caught here.
try { if (dirty) saveHives(); } catch (Throwable t) { /* never kill the save scheduler */ }
}, 30, 30, TimeUnit.SECONDS);
}

/**
 * The final save runs even if nothing is dirty, so the latest positions and timers are written on
 * shutdown.
 */
void shutdown() { if (tickTask != null) tickTask.cancel(false); if (saveTask != null) saveTask.cancel(false); saveHives(); }

// ---------------------------------------------------------- block backing

/** A hive block was placed at (x,y,z). */
void onHivePlaced(World world, int x, int y, int z) {
HiveData h = new HiveData();
h.world = world.getName(); h.x = x; h.y = y; h.z = z;
// At least one bee is always created, even if beesPerHive is 0 or negative.
int per = Math.max(1, plugin.config().beesPerHive);
// Staggered initial timers so bees leave the hive one by one, not in a clump.
for (int i = 0; i < per; i++) {
BeeData b = new BeeData();
b.id = UUID.randomUUID().toString();
// Timers are staggered: bee 0 leaves after 40 ticks (2 s), bee 1 after 140, bee 2 after 240, and
// so on.
b.state = ST_IN_HIVE; b.timer = 40 + i * 100;
h.bees.add(b);
}
hives.put(h.key(), h); dirty = true;
}

/** Is there a registered hive at exactly (x,y,z) in the given world? */
boolean isHiveAt(String world, int x, int y, int z) {
return hives.containsKey(HiveData.key(world, x, y, z));
}

/** A hive block was broken: forget the hive and despawn its bees. */
void onHiveBroken(World world, int x, int y, int z) {
HiveData h = hives.remove(HiveData.key(world.getName(), x, y, z));
if (h == null) return;
dirty = true;
Store<EntityStore> store = world.getEntityStore().getStore();
Set<String> ids = new HashSet<>();
for (BeeData b : h.bees) {
if (b.id != null) ids.add(b.id);
if (b.ref != null && b.ref.isValid()) { try { store.removeEntity(b.ref, RemoveReason.REMOVE); } catch (Exception ignored) {} }
}
// Also despawn any loaded bee entity carrying one of this hive's UUIDs (covers bees whose ref was not bound).
removeBeesByUuid(store, ids);
dbg("hive " + x + "," + y + "," + z + " broken -> " + h.bees.size() + " bees packed up");
}

/** Despawn every loaded NPC in the given store whose UUIDComponent is in `ids`. Cheap no-op on an empty set. */
private void removeBeesByUuid(Store<EntityStore> store, Set<String> ids) {
if (ids.isEmpty()) return;
try {
ComponentType<EntityStore, UUIDComponent> ucT = UUIDComponent.getComponentType();
ComponentType<EntityStore, NPCEntity> nT = NPCEntity.getComponentType();
List<Ref<EntityStore>> kill = new ArrayList<>();
// Matches are only collected inside the chunk iteration. Removal happens afterwards, so the store
// is not modified while it is being iterated.
store.forEachChunk(Query.and(nT, ucT), (ArchetypeChunk<EntityStore> c, CommandBuffer<EntityStore> b) -> {
for (int i = 0; i < c.size(); i++) {
UUIDComponent u = c.getComponent(i, ucT);
if (u == null || u.getUuid() == null) continue;
if (ids.contains(u.getUuid().toString())) kill.add(c.getReferenceTo(i));
}
});
for (Ref<EntityStore> r : kill) {
try { store.removeEntity(r, RemoveReason.REMOVE); } catch (Exception ignored) {}
}
} catch (Exception ok) { /* best-effort sweep */ }
}

/** Despawn loaded bee NPCs in this world that no hive references. */
private void sweepOrphanBees(World world, Store<EntityStore> store) {
try {
final int roleIdx = beeRoleIndex();
// If the bee role could not be resolved, nothing is swept. Otherwise every NPC would fail the role
// check in an ambiguous way.
if (roleIdx < 0) return;
Set<String> live = new HashSet<>();
String worldName = world.getName();
for (HiveData h : hives.values()) {
if (!worldName.equals(h.world)) continue;
for (BeeData b : h.bees) if (b.id != null) live.add(b.id);
}
ComponentType<EntityStore, UUIDComponent> ucT = UUIDComponent.getComponentType();
ComponentType<EntityStore, NPCEntity> nT = NPCEntity.getComponentType();
List<Ref<EntityStore>> kill = new ArrayList<>();
store.forEachChunk(Query.and(nT, ucT), (ArchetypeChunk<EntityStore> c, CommandBuffer<EntityStore> b) -> {
for (int i = 0; i < c.size(); i++) {
NPCEntity npc = c.getComponent(i, nT);
if (npc == null || npc.getRole() == null) continue;
if (npc.getRole().getRoleIndex() != roleIdx) continue;
UUIDComponent u = c.getComponent(i, ucT);
String id = (u == null || u.getUuid() == null) ? null : u.getUuid().toString();
// A bee-role NPC without a UUID, or with a UUID that no hive in this world lists, is removed.
if (id == null || !live.contains(id)) kill.add(c.getReferenceTo(i));
}
});
for (Ref<EntityStore> r : kill) {
try { store.removeEntity(r, RemoveReason.REMOVE); } catch (Exception ignored) {}
}
if (!kill.isEmpty()) dbg("orphan sweep: removed " + kill.size() + " stray bees in " + worldName);
} catch (Exception ok) { /* best-effort only */ }
}

// ----------------------------------------------------------------- query

/** Nearest hive to a point within a radius, or null. */
HiveData nearestHive(String world, double x, double y, double z, double radius) {
// This compares squared distances, so no square root is taken. Only hives strictly inside the
// radius qualify.
HiveData best = null; double bestD = radius * radius;
for (HiveData h : hives.values()) {
if (!h.world.equals(world)) continue;
double d = sq(h.x + 0.5 - x) + sq(h.y + 0.5 - y) + sq(h.z + 0.5 - z);
if (d < bestD) { bestD = d; best = h; }
}
return best;
}

int hiveCount() { return hives.size(); }

// ----------------------------------------------------------------- tick

private void tickWorld(World world) {
String worldName = world.getName();
List<String> wl = plugin.config().worldWhitelist;
// An empty or missing whitelist means every world is allowed.
if (wl != null && !wl.isEmpty() && !wl.contains(worldName)) return;
Store<EntityStore> store = world.getEntityStore().getStore();
long now = System.currentTimeMillis();

List<double[]> viewers = null; HashMap<String, BeeData> unboundBees = null; List<HiveData> active = null;
int hiveCount = 0;
for (HiveData h : hives.values()) {
if (!worldName.equals(h.world)) continue;
hiveCount++;
// Player positions are gathered lazily, once per tick and only when this world has at least one
// hive.
if (viewers == null) viewers = collectPlayerPositions(store);
// A hive with no player near is skipped entirely. Its bees freeze mid-state, and stateAsserted is
// cleared so the block state is re-applied when a player returns.
if (!hasViewerNear(viewers, h.x + 0.5, h.z + 0.5, plugin.config().activeRadiusBlocks)) { h.stateAsserted = false; continue; }
if (active == null) active = new ArrayList<>();
active.add(h);
// Only bees that are out of the hive and have no valid ref are collected. In-hive bees have no
// entity, and bound bees need no lookup. The map is keyed by bee id, which rebindBeeRefs matches
// against entity UUIDs.
for (BeeData b : h.bees) if (b.state != ST_IN_HIVE && (b.ref == null || !b.ref.isValid())) {
if (unboundBees == null) unboundBees = new HashMap<>(); unboundBees.put(b.id, b);
}
}
if (tickCount % 200 == 0 && hiveCount > 0)
dbg("tick " + worldName + ": " + hiveCount + " hives, " + (active == null ? 0 : active.size())
+ " active, viewers=" + (viewers == null ? 0 : viewers.size()) + ", day=" + isDay(store));
// Periodic orphan cleanup: despawn loaded bees no live hive owns (≈ once per ~5 min)
if (tickCount % 6000 == 0) sweepOrphanBees(world, store);
// No active hive means nothing else to do this tick, so rebinding and the day check are skipped.
if (active == null) return;
// Rebinding runs before any hive ticks, so tickOutside sees recovered refs. Without it, bees whose
// entities survived a reload would be respawned and duplicated.
if (unboundBees != null) rebindBeeRefs(store, unboundBees);

boolean day = isDay(store);
for (HiveData h : active) tickHive(world, store, h, day, now, viewers);
}

/** Ticks one active hive and its bees. */
private void tickHive(World world, Store<EntityStore> store, HiveData hive, boolean day, long now, List<double[]> viewers) {
// Every BLOCK_CHECK_TICKS ticks, check that the hive block still exists; if it is gone, treat the hive as broken.
if (--hive.blockCheckIn <= 0) {
hive.blockCheckIn = BLOCK_CHECK_TICKS;
try {
// Only probe the block if its chunk is already loaded, so the check never forces a chunk load.
long hiveChunkIndex = ChunkUtil.indexChunkFromBlock(hive.x, hive.z);
// When the chunk is not loaded the hive is kept as is; it is only judged broken from a loaded
// chunk.
if (WorldBlocks.getChunkIfLoaded(world, hiveChunkIndex) != null) {
BlockType bt = WorldBlocks.getBlockType(world, hive.x, hive.y, hive.z);
String blockVal = bt == null ? "" : String.valueOf(bt.getId());
// This is a substring match on the block id, so any block id containing HIVE_BLOCK_ID still counts
// as the hive. onHiveBroken removes the hive from the map, so return immediately and tick no bees.
if (!blockVal.contains(HIVE_BLOCK_ID)) { onHiveBroken(world, hive.x, hive.y, hive.z); return; }
}
} catch (Exception ok) { /* if the block can't be read, keep tending */ }
}
if (!hive.stateAsserted) { hive.stateAsserted = true; assertHiveState(world, hive); }

// At the honey cap, try an auto-harvest every 32 ticks.
if (hive.honey >= plugin.config().honeyLevelMax && (tickCount & 31) == 0) tryAutoHarvest(world, hive);

for (BeeData b : hive.bees) {
switch (b.state) {
case ST_IN_HIVE: tickInHive(world, store, hive, b, day); break;
case ST_TO_FLOWER: case ST_POLLINATE: case ST_HOME:
tickOutside(world, store, hive, b, day, now, viewers); break;
// An unknown persisted state is reset to in-hive with a 5 s wait, so a bad save cannot stall a bee
// forever.
default: b.state = ST_IN_HIVE; b.timer = 100; break;
}
}
}

private void tickInHive(World world, Store<EntityStore> store, HiveData hive, BeeData bee, boolean day) {
if (!day) return;
if (--bee.timer > 0) return;
int[] target = pickFlower(world, hive);
if (target == null) {
dbg("hive " + hive.x + "," + hive.y + "," + hive.z + ": no flowers in radius "
+ plugin.config().flowerRadius + ", retry in 10s");
// The next attempt comes after 200 ticks, about 10 s. The flower cache still lasts 5 minutes, so
// an empty result is reused until it expires.
bee.timer = 200; return; // retry ~every 10s
}
// Spawn just above the hive block.
double sx = hive.x + 0.5, sy = hive.y + 1.3, sz = hive.z + 0.5;
Ref<EntityStore> ref = spawnBee(world, store, bee, sx, sy, sz);
if (ref == null) {
dbg("hive " + hive.x + "," + hive.y + "," + hive.z + ": bee spawn FAILED (roleIdx="
+ beeRoleIndex() + "), retry in 5s");
bee.timer = 100; return;

}
playSound(store, SOUND_PLOP, sx, sy, sz); // one bee leaves the hive
dbg(beeTag(hive, bee) + " exits -> flower " + target[0] + "," + target[1] + "," + target[2]);
bee.fx = target[0]; bee.fy = target[1]; bee.fz = target[2];
// The saved position starts at the spawn point, so a restart mid-flight resumes from here.
bee.px = sx; bee.py = sy; bee.pz = sz; bee.state = ST_TO_FLOWER; dirty = true;
}

private void tickOutside(World world, Store<EntityStore> store, HiveData hive, BeeData bee, boolean day, long now, List<double[]> viewers) {
if (bee.ref == null || !bee.ref.isValid()) {
// Respawn attempts are throttled to one per RESPAWN_RETRY_MS per bee. The next-try time is stamped
// before the attempt, so failures are throttled too.
if (now < bee.nextRespawnTry) return;
bee.nextRespawnTry = now + RESPAWN_RETRY_MS;
// Respawn a missing bee only where its chunk is already loaded and a player is within 192 blocks.
try {
long index = ChunkUtil.indexChunkFromBlock((int) Math.floor(bee.px), (int) Math.floor(bee.pz));
// A missing bee is never respawned into an unloaded chunk. It waits at its last saved position
// until the chunk is loaded.
if (WorldBlocks.getChunkIfLoaded(world, index) == null) return;
if (!hasViewerNear(viewers, bee.px, bee.pz, 192)) return;
if (spawnBee(world, store, bee, bee.px, bee.py, bee.pz) != null)
dbg(beeTag(hive, bee) + " respawned mid-trip (state " + bee.state + ") at "
+ String.format("%.1f,%.1f,%.1f", bee.px, bee.py, bee.pz));
} catch (Exception ignored) { }
return;
}

TransformComponent tc = store.getComponent(bee.ref, TransformComponent.getComponentType());
// If the entity has no transform, the ref is dropped, and the next tick goes through the respawn
// path.
if (tc == null) { bee.ref = null; return; }

// Buzz every BUZZ_PERIOD_TICKS, offset per bee id so the swarm does not buzz in unison.
if ((tickCount + (bee.id != null ? bee.id.hashCode() & 31 : 0)) % BUZZ_PERIOD_TICKS == 0)
playSound(store, SOUND_BUZZ, bee.px, bee.py, bee.pz);

double speed = plugin.config().flightSpeed;
switch (bee.state) {
case ST_TO_FLOWER: {
if (!day) { dbg(beeTag(hive, bee) + " night -> heading home"); bee.state = ST_HOME; break; }
boolean arrived = moveToward(bee, tc, bee.fx + 0.5, bee.fy + 1.0, bee.fz + 0.5, speed);
if (arrived) {
// On arrival, re-validate the flower; if it is gone, pick a new one or head home.
if (!isFlowerCell(world, bee.fx, bee.fy, bee.fz)) {
dbg(beeTag(hive, bee) + " flower gone at " + bee.fx + "," + bee.fy + "," + bee.fz);
// The cache is cleared because it is known to be stale; pickFlower then rescans immediately.
hive.flowers = null;
int[] nf = pickFlower(world, hive);
if (nf == null) { bee.state = ST_HOME; break; }
// The state stays TO_FLOWER, so the bee flies on to the new flower next tick.
bee.fx = nf[0]; bee.fy = nf[1]; bee.fz = nf[2]; break;
}
// Converts seconds to ticks at 20 ticks per second, for example 5 s = 100 ticks.
bee.state = ST_POLLINATE; bee.timer = plugin.config().pollinateSeconds * 20;
dbg(beeTag(hive, bee) + " reached flower, pollinating " + plugin.config().pollinateSeconds + "s");
}
break;
}
case ST_POLLINATE:
if (!day) { dbg(beeTag(hive, bee) + " night -> heading home"); bee.state = ST_HOME; break; }
hoverAt(bee, tc, bee.fx + 0.5, bee.fy + 0.9, bee.fz + 0.5);
// Periodic re-check: if the flower was harvested or replaced mid-hover,
// fly home without pollen.
if ((bee.timer & 63) == 0 && !isFlowerCell(world, bee.fx, bee.fy, bee.fz)) {
dbg(beeTag(hive, bee) + " flower harvested away -> home without pollen");
bee.state = ST_HOME; break;
}
if (--bee.timer <= 0) {
// pollen collected
bee.nectar = true; dirty = true;
// Swap to the pollen-coated model.
try { NPCEntity.setAppearance(bee.ref, APPEARANCE_POLLEN, store); } catch (Exception ignored) {}
bee.state = ST_HOME; dbg(beeTag(hive, bee) + " pollen collected -> heading home");
}
break;
case ST_HOME: {
boolean arrived = moveToward(bee, tc, hive.x + 0.5, hive.y + 1.3, hive.z + 0.5, speed);
if (arrived) {
// Despawn on landing, deliver nectar (honey +1 below the cap) and
// set the stay timer from the matching range.
try { store.removeEntity(bee.ref, RemoveReason.REMOVE); } catch (Exception ignored) {}
bee.ref = null;
playSound(store, SOUND_PLOP, hive.x + 0.5, hive.y + 1.3, hive.z + 0.5); // bee settles into the hive
// At the cap the nectar is simply consumed.
boolean carrying = bee.nectar; bee.nectar = false;
// Nectar delivered at the cap is discarded. The bee still counts as carrying, so it gets the
// nectar stay time.
if (carrying && hive.honey < plugin.config().honeyLevelMax) {
hive.honey++;
assertHiveState(world, hive); // state swap so every player sees the new level
}
// Stay times are in seconds and converted to ticks, for example 30 s = 600 ticks.
bee.state = ST_IN_HIVE; bee.timer = 20 * (carrying
? plugin.config().stayNectarSeconds : plugin.config().stayEmptySeconds);
dbg(beeTag(hive, bee) + (carrying
? " delivered -> honey " + hive.honey + "/" + plugin.config().honeyLevelMax
: " home after empty trip") + ", staying " + bee.timer / 20 + "s");
dirty = true;
}
break;
}
}
}

/** Approach the target at speed {@code mps} in a straight line, facing the XZ
* direction of flight. Returns true on arrival. */
private boolean moveToward(BeeData b, TransformComponent tc, double tx, double ty, double tz, double mps) {
double dx = tx - b.px, dy = ty - b.py, dz = tz - b.pz;
double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
// Distance per tick: at 4 m/s and 50 ms ticks, the step is 0.2 blocks.
double step = mps * (TICK_MS / 1000.0);
// The bee snaps onto the target when within one step, or within 0.25 blocks, so it never
// overshoots or oscillates around the target.
boolean close = dist <= Math.max(step, 0.25);
if (close) { b.px = tx; b.py = ty; b.pz = tz; }
else { b.px += dx / dist * step; b.py += dy / dist * step; b.pz += dz / dist * step; }
// The bob only offsets the rendered position; the stored px/py/pz stay on the straight path.
double bob = Math.sin(tickCount * 0.35 + b.phase) * 0.06;
tc.getPosition().set(b.px, b.py + bob, b.pz);
// Yaw is left unchanged when there is no horizontal motion, since atan2(0,0) would give a
// meaningless heading.
if (Math.abs(dx) + Math.abs(dz) > 1e-6) setYaw(tc, dx, dz);
return close;
}

/** Hover micro-circle around (cx,cy,cz), facing along the circle. */
private void hoverAt(BeeData b, TransformComponent tc, double cx, double cy, double cz) {
// The bee circles the flower at 0.06 rad per tick, a full loop in about 105 ticks (5 s), with
// radius 0.35 blocks.
double a = tickCount * 0.06 + b.phase, r = 0.35;
double ox = b.px, oz = b.pz;
b.px = cx + Math.cos(a) * r; b.py = cy; b.pz = cz + Math.sin(a) * r;
double bob = Math.sin(tickCount * 0.35 + b.phase) * 0.05;
tc.getPosition().set(b.px, b.py + bob, b.pz);
// Face along the micro-circle flow (tangent), so the hover reads as a bee
// milling over the flower.
double tx = b.px - ox, tz = b.pz - oz;
if (Math.abs(tx) + Math.abs(tz) > 1e-6) setYaw(tc, tx, tz);
}

// Yaw (radians) along the XZ flight direction, plus the configured model offset.
private void setYaw(TransformComponent tc, double dx, double dz) {
// atan2(-dx, -dz) turns the XZ direction into a yaw. The configured offset lines up the model's
// forward axis.
double yaw = Math.toRadians(plugin.config().yawOffsetDeg) + Math.atan2(-dx, -dz);
tc.getRotation().setYaw((float) yaw);
}

// ------------------------------------------------------- bee entity spawn

/** Resolve the bee role index once and cache it; -2 = not tried yet, -1 = lookup failed. */
private int beeRoleIndex() {
// The -1 result is cached too, so a failed lookup is not retried on every spawn.
if (beeRoleIdx != -2) return beeRoleIdx;            // cached (found OR missing)
try { beeRoleIdx = NPCPlugin.get().getIndex(BEE_ROLE); }
catch (Exception e) { beeRoleIdx = -1; }
return beeRoleIdx;
}

/** Spawn one bee at (x,y,z) as a non-serialized NPC whose position the flight
 * controller owns. Returns the entity ref or null. */
private Ref<EntityStore> spawnBee(World world, Store<EntityStore> store, BeeData bee, double x, double y, double z) {
try {
int idx = beeRoleIndex();
if (idx < 0) return null;
Pair<Ref<EntityStore>, NPCEntity> spawned = NPCPlugin.get().spawnEntity(
store, idx, new Vector3d(x, y, z), new Rotation3f(0f, 0f, 0f), null, null);
if (spawned == null) return null;
Ref<EntityStore> beeRef = spawned.first();

// Bee entities are marked non-serialized, so the world never saves them. This module's own file is
// the only persisted copy.
store.putComponent(beeRef, EntityStore.REGISTRY.getNonSerializedComponentType(), NonSerialized.get());
UUIDComponent uuidComp = store.getComponent(beeRef, UUIDComponent.getComponentType());
// bee.id is replaced by the entity's UUID, or a fresh one is attached. Keeping them equal is what
// makes rebinding and sweeps by UUID work.
if (uuidComp != null && uuidComp.getUuid() != null) bee.id = uuidComp.getUuid().toString();
else { UUID fresh = UUID.randomUUID(); store.putComponent(beeRef, UUIDComponent.getComponentType(), new UUIDComponent(fresh)); bee.id = fresh.toString(); }
// A bee carrying nectar gets the pollen-coated model.
if (bee.nectar) {
try { NPCEntity.setAppearance(beeRef, APPEARANCE_POLLEN, store); } catch (Exception ignored) {}
}

bee.ref = beeRef; bee.px = x; bee.py = y; bee.pz = z; dirty = true;
return beeRef;
} catch (Exception e) { return null; }
}

/** Re-acquire live NPC refs, matched by UUID, for bees whose ref is missing or invalid. */
private void rebindBeeRefs(Store<EntityStore> store, HashMap<String, BeeData> unbound) {
try {
ComponentType<EntityStore, UUIDComponent> ucT = UUIDComponent.getComponentType();
ComponentType<EntityStore, NPCEntity> nT = NPCEntity.getComponentType();
store.forEachChunk(Query.and(nT, ucT), (c, b) -> {
for (int i = 0; i < c.size(); i++) {
UUIDComponent u = c.getComponent(i, ucT);
if (u == null || u.getUuid() == null) continue;
BeeData bee = unbound.get(u.getUuid().toString());
if (bee != null) bee.ref = c.getReferenceTo(i);
}
});
} catch (Exception ignored) { /* best-effort; retried next tick */ }
}

// --------------------------------------------------- flowers & honey state

/** Resolve {@link #flowerIds} once: every block-type id starting with
  * Plant_Flower_ (ignoring a leading '*'), except poisoned variants. */
private void ensureFlowerIds() {
// Locked because world threads of several worlds may resolve it at once; readers call this first.
synchronized (flowerIds) {
// The non-empty set serves as the "already resolved" marker. If no flower types exist, the asset
// map is rescanned on every call.
if (!flowerIds.isEmpty()) return;
try {
for (Object o : BlockType.getAssetMap().getAssetMap().keySet()) {
if (o == null) continue;
String a = o.toString();
String bare = a.startsWith("*") ? a.substring(1) : a;
if (!bare.startsWith("Plant_Flower_") || bare.contains("Poisoned")) continue;
try {
int id = BlockType.getAssetMap().getIndex(a);
// Integer.MIN_VALUE and negative indices are treated as "not found".
if (id != Integer.MIN_VALUE && id >= 0) flowerIds.add(id);
} catch (Exception ignored) { }
}
} catch (Exception ignored) { }
System.out.println("[BEES] flower scan: " + flowerIds.size() + " flower block types");
}
}

/** Is the cell a flower block (Plant_Flower_*, non-poisoned)? */
private boolean isFlowerCell(World world, int bx, int by, int bz) {
ensureFlowerIds();
try { return flowerIds.contains(WorldBlocks.getBlock(world, bx, by, bz)); }
catch (Exception e) { return false; }
}

/** A random cached flower within the flower radius (refreshing the 5-min cache), or null. */
private int[] pickFlower(World world, HiveData hive) {
long now = System.currentTimeMillis();
if (hive.flowers == null || now - hive.flowersScannedAt > FLOWER_CACHE_MS) {
hive.flowers = scanFlowers(world, hive);
hive.flowersScannedAt = now;
dbg("hive " + hive.x + "," + hive.y + "," + hive.z + ": flower scan found "
+ hive.flowers.size() + " (radius " + plugin.config().flowerRadius + ")");
}
if (hive.flowers.isEmpty()) return null;
// The pick is uniform over the cached cells; the index is always below the size because
// Math.random() returns less than 1.
return hive.flowers.get((int) (Math.random() * hive.flowers.size()));
}

/** Scan the flower radius (at least 4) around the hive, within +/-6 blocks of
  * the hive's height, for flower blocks; chunks not in memory are skipped. */
private List<int[]> scanFlowers(World world, HiveData hive) {
ensureFlowerIds();
List<int[]> out = new ArrayList<>();
// The scan covers a (2r+1) square in x and z, by 13 layers in y. With r=8 that is 17*17*13 = 3757
// cells.
int r = Math.max(4, plugin.config().flowerRadius);
final int HIVE_HEADROOM = 6;
try {
for (int x = hive.x - r; x <= hive.x + r; x++)
for (int z = hive.z - r; z <= hive.z + r; z++) {
if (WorldBlocks.getChunkIfInMemory(world, ChunkUtil.indexChunkFromBlock(x, z)) == null) continue;
for (int y = hive.y - HIVE_HEADROOM; y <= hive.y + HIVE_HEADROOM; y++) {
int blockId = WorldBlocks.getBlock(world, x, y, z);
if (flowerIds.contains(blockId)) out.add(new int[]{x, y, z});
}
}
} catch (Exception ignored) { }
return out;
}

/** Cached flower count for a hive, or -1 if not yet scanned. No scan triggered. */
int cachedFlowerCount(HiveData hive) { return hive.flowers == null ? -1 : hive.flowers.size(); }

// ----------------------------------------------------------- honeycomb out

/** The container of the hive block's ItemContainerBlock, or null. */
private ItemContainer hiveContainer(World world, HiveData hive) {
try {
ItemContainerBlock icb = (ItemContainerBlock) BlockModule.getComponent(
ItemContainerBlock.getComponentType(), world, hive.x, hive.y, hive.z);
return icb == null ? null : icb.getItemContainer();
} catch (Exception e) { return null; }
}

/** When the hive is at the honey cap and its container has room, add
* COMBS_PER_HARVEST honeycombs to the container and reset honey to 0. */
private void tryAutoHarvest(World world, HiveData hive) {
try {
// Never force-load the hive chunk.
if (WorldBlocks.getChunkIfLoaded(world, ChunkUtil.indexChunkFromBlock(hive.x, hive.z)) == null) return;
ItemContainer buffer = hiveContainer(world, hive);
if (buffer == null) return;

// Count the combs the buffer can absorb (comb stacks + empty slots).
int fit = 0;
// Counting stops once enough room is found. An empty slot counts as a full stack of 64.
for (short s = 0; s < buffer.getCapacity() && fit < COMBS_PER_HARVEST; s++) {
ItemStack st = buffer.getItemStack(s);
if (st == null || st.isEmpty()) { fit += COMB_MAX_STACK; continue; }
if (COMB_ITEM.equals(st.getItemId())) fit += Math.max(0, COMB_MAX_STACK - st.getQuantity());
}
// Nothing is added unless all three combs fit, so a partial add never resets honey.
if (fit < COMBS_PER_HARVEST) return; // not enough room: leave honey at cap untouched.
ItemStackTransaction add = buffer.addItemStack(new ItemStack(COMB_ITEM, COMBS_PER_HARVEST));
if (add == null || !add.succeeded()) return;

hive.honey = 0; // stock consumed into combs
assertHiveState(world, hive); // honey 0 -> "default" state
dirty = true;
dbg("hive " + hive.x + "," + hive.y + "," + hive.z + " auto-harvest: +" + COMBS_PER_HARVEST + " honeycomb -> buffer, honey 0");
} catch (Exception e) { /* best-effort */ }
}

/** Move everything in the hive's container into the player's inventory and
* tell the player the result. */
void shearHarvest(World world, int x, int y, int z, Ref<EntityStore> playerRef, Store<EntityStore> store, PlayerRef player) {
HiveData hive = hives.get(HiveData.key(world.getName(), x, y, z));
if (hive == null) return;
int moved = 0;
try {
ItemContainer source = hiveContainer(world, hive);
if (source != null) {
for (short s = 0; s < source.getCapacity(); s++) {
ItemStack item = source.getItemStack(s);
if (item == null || item.isEmpty()) continue;
try {
// The slot is cleared before the item is given; if giving throws, that stack has already left the
// container.
source.removeItemStackFromSlot(s);                 // drain the hive stock
Player.giveItem(item, playerRef, store);           // give it to the player
moved += item.getQuantity();
} catch (Exception ignored) { }
}
}
} catch (Exception ignored) { }
dbg("hive " + hive.x + "," + hive.y + "," + hive.z + " shear-harvest: " + moved + " items");
if (player != null) {
try { player.sendMessage(Message.raw(moved > 0 ? "Harvested " + moved + " from the hive."
: "Hive buffer is empty (honey " + hive.honey + "/" + plugin.config().honeyLevelMax + ").")); }
catch (Exception ignored) { }
}
}

// ---------------------------------------------------------- model state

/** Set the hive block's interaction state to match the current honey level. */
void assertHiveState(World world, HiveData hive) {
try {
BlockType part = WorldBlocks.getBlockType(world, hive.x, hive.y, hive.z);
if (part == null) return;
// honey 0 -> "default"; honey 1..5 -> "Level1".."Level5".
String key = hive.honey <= 0 ? "default" : "Level" + Math.min(hive.honey, 5);
WorldBlocks.setBlockInteractionState(world, new Vector3i(hive.x, hive.y, hive.z), part, key);
} catch (Exception ok) { /* best-effort: honey still tracks even if the visual set fails */ }
}

// ------------------------------------------------------------- environment

private boolean isDay(Store<EntityStore> store) {
try {
WorldTimeResource wt = (WorldTimeResource) store.getResource(WorldTimeResource.getResourceType());
if (wt == null) return true;
// It counts as day when the sunlight factor is strictly above the threshold. A missing time
// resource, or an error, defaults to day.
return wt.getSunlightFactor() > plugin.config().nightSunlightThreshold;
} catch (Exception e) { return true; }
}

private List<double[]> collectPlayerPositions(Store<EntityStore> store) {
ArrayList<double[]> out = new ArrayList<>(4);
try {
ComponentType<EntityStore, TransformComponent> tcT = TransformComponent.getComponentType();
store.forEachChunk(Query.and(Player.getComponentType(), tcT),
(c, b) -> { for (int i = 0; i < c.size(); i++) { TransformComponent tc = c.getComponent(i, tcT);
if (tc != null) out.add(new double[]{tc.getPosition().x, tc.getPosition().z}); } });
} catch (Exception ignored) {}
return out;
}

private static boolean hasViewerNear(List<double[]> viewers, double x, double z, int radius) {
if (viewers == null) return false;
// This is a square (Chebyshev) test in XZ, not a circle, and height is ignored.
for (double[] v : viewers) if (Math.abs(v[0] - x) <= radius && Math.abs(v[1] - z) <= radius) return true;
return false;
}

private static double sq(double v) { return v * v; }

// ----------------------------------------------------------- persistence

private static final class PersistedBee { String id; int state; boolean nectar; int timer; double px, py, pz; int fx, fy, fz; }

private static final class PersistedHive { String world; int x, y, z; int honey; List<PersistedBee> bees; }

private static final class PersistedFile { List<PersistedHive> hives = new ArrayList<>(); }

private Path hivesFile() { return plugin.dataDir().resolve("hives.json"); }

/**
 * Synchronized because both the 30-second saver and shutdown() call this, and they must not
 * interleave writes to the same temp file.
 */
private synchronized void saveHives() {
// Cleared before the snapshot, so a change made while it is written keeps the flag for the next save.
dirty = false;
try {
PersistedFile f = new PersistedFile();
for (HiveData h : hives.values()) {
PersistedHive ph = new PersistedHive();
ph.world = h.world; ph.x = h.x; ph.y = h.y; ph.z = h.z; ph.honey = h.honey; ph.bees = new ArrayList<>();
for (BeeData b : h.bees) {
PersistedBee pb = new PersistedBee();
pb.id = b.id; pb.state = b.state; pb.nectar = b.nectar; pb.timer = b.timer;
pb.px = b.px; pb.py = b.py; pb.pz = b.pz; pb.fx = b.fx; pb.fy = b.fy; pb.fz = b.fz;
ph.bees.add(pb);
}
f.hives.add(ph);
}
Path out = hivesFile();
Files.createDirectories(out.getParent());
Path tmp = out.resolveSibling("hives.json.tmp");
Files.write(tmp, gson.toJson(f).getBytes());
// The JSON is written to a sibling temp file and then moved over the real file atomically, so a
// crash mid-write leaves the previous hives.json intact instead of a truncated one.
Files.move(tmp, out, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
} catch (Exception ignored) { dirty = true; /* next save retries */ }
}

private void loadHives() {
try {
Path in = hivesFile();
if (!Files.exists(in)) return;
PersistedFile f = gson.fromJson(new String(Files.readAllBytes(in)), PersistedFile.class);
if (f == null || f.hives == null) return;
for (PersistedHive ph : f.hives) {
// A bad entry is skipped, and the rest of the file still loads.
if (ph == null || ph.world == null) continue; // tolerate bad entry, not the file
HiveData h = new HiveData();
h.world = ph.world; h.x = ph.x; h.y = ph.y; h.z = ph.z;
// Loaded honey is clamped to the range 0..5.
h.honey = Math.max(0, Math.min(5, ph.honey));
if (ph.bees != null) for (PersistedBee pb : ph.bees) {
if (pb == null) continue;
BeeData b = new BeeData();
// A bee without an id gets a fresh UUID, so later UUID matching has a key.
b.id = pb.id != null ? pb.id : UUID.randomUUID().toString();
b.state = pb.state; b.nectar = pb.nectar; b.timer = pb.timer;
b.px = pb.px; b.py = pb.py; b.pz = pb.pz; b.fx = pb.fx; b.fy = pb.fy; b.fz = pb.fz;
h.bees.add(b);
}
hives.put(h.key(), h);
}
System.out.println("[BEES] loaded " + hives.size() + " hives");
} catch (Exception e) {
System.out.println("[BEES] hives.json load failed: " + e);
}
}
}
