// Stand-in for the game server, which can't be had here: the scheduler plugins use, and the host's start: it loads
// one plugin, makes one world with one connected player, and reads that player's actions from standard input.
package com.hypixel.hytale.server.core;

import com.hypixel.hytale.component.ComponentRegistry;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.asset.AssetStore;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import com.hypixel.hytale.server.core.command.system.CommandRegistry;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.event.events.ecs.BlockEvent;
import com.hypixel.hytale.server.core.event.events.ecs.BreakBlockEvent;
import com.hypixel.hytale.server.core.event.events.ecs.PlaceBlockEvent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageCause;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageSystems;
import com.hypixel.hytale.server.core.modules.time.WorldTimeResource;
import com.hypixel.hytale.server.core.permissions.PermissionsModule;
import com.hypixel.hytale.server.core.plugin.PluginManager;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.WorldChunk;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.npc.entities.NPCEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Consumer;

import org.joml.Vector3d;
import org.joml.Vector3i;

public class HytaleServer {
    public static final ScheduledExecutorService SCHEDULED_EXECUTOR = Executors.newScheduledThreadPool(1, r -> {
        Thread t = new Thread(r, "Scheduler");
        t.setDaemon(true);
        return t;
    });
    private static volatile Consumer<String> out = System.out::println;

    private final ComponentRegistry<EntityStore> systems = new ComponentRegistry<>();
    private final CommandRegistry commands = new CommandRegistry();
    private final PluginManager plugin;
    private final World world = new World("default");
    private final Path worldFile;
    private Ref<EntityStore> player;

    /** Prints what the player sees or hears, one line each. */
    public static void say(String line) { out.accept(line); }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar server-standin.jar PLUGIN_JAR");
            System.exit(2);
        }
        HytaleServer server = new HytaleServer(Path.of(""), Path.of(args[0]), System.out::println);
        say("[server] Player joined world default at 0.5,64,0.5. Actions, one a line: op, goto X Y Z, place ITEM X Y Z, "
                + "break X Y Z [HELD_ITEM], fall AMOUNT, sun FACTOR, wait SECONDS, show, /command, stop");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Actions here come from standard input, one per line, until stop; the game's server gets
        // its players' actions from their clients.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) server.handle(line);
        server.stop();
        System.exit(0);
    }

    /** Starts the server in the folder with the plugin (a jar, or a folder laid out like one); output goes to the consumer. */
    public HytaleServer(Path folder, Path pluginJar, Consumer<String> output) throws Exception {
        out = output;
        systems.registerSystem(new DamageSystems.ApplyDamage());
        plugin = new PluginManager(pluginJar);
        plugin.load(folder.resolve("mods"), systems, commands);
        List<Path> packs = new ArrayList<>();
        packs.add(AssetStore.open(Path.of(HytaleServer.class.getProtectionDomain().getCodeSource().getLocation().toURI())));
        if (plugin.getAssetPack() != null) packs.add(plugin.getAssetPack());
        AssetStore.load(packs);
        plugin.setup();
        plugin.start();
        worldFile = folder.resolve("universe/worlds/default/blocks.json");
        world.load(worldFile);
        Universe.get().getWorlds().put(world.getName(), world);
        // The one player is created in-process at a fixed spot; the game's server adds players as
        // clients connect over the network.
        onWorld(() -> player = world.addPlayer("Player", new Vector3d(0.5, 64, 0.5)));
    }

    /** Runs one line of the player's input; a line it can't read is answered with an error. */
    public void handle(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            if (w[0].equals("wait")) Thread.sleep((long) (Double.parseDouble(w[1]) * 1000));
            else if (!w[0].isEmpty()) onWorld(() -> act(line.trim(), w));
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            say("error: can't read '" + line.trim() + "'");
        } catch (IllegalArgumentException e) {
            say("error: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Shuts the plugin down, then saves the world. */
    public void stop() {
        plugin.shutdown();
        onWorld(() -> {
            try { world.save(worldFile); } catch (IOException e) { say("error: the world was not saved: " + e); }
        });
        world.shutdown();
        Universe.get().getWorlds().remove(world.getName());
    }

    /** Runs the task on the world's thread, then waits for what it queued there too. */
    private void onWorld(Runnable task) {
        try {
            CompletableFuture.runAsync(task, world::execute).get();
            CompletableFuture.runAsync(() -> {}, world::execute).get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void act(String line, String[] w) {
        Store<EntityStore> store = world.getEntityStore().getStore();
        switch (w[0]) {
            case "op" -> {
                PermissionsModule.get().grant(store.getComponent(player, PlayerRef.getComponentType()).getUuid(), "*");
                say("[server] Player is now an op");
            }
            case "goto" -> {
                Vector3d feet = store.getComponent(player, TransformComponent.getComponentType()).getPosition();
                feet.set(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
                world.loadChunksAround(feet.x, feet.z);
            }
            case "place" -> {
                int blockId = BlockType.getAssetMap().getIndex(item(w[1]));
                if (blockId < 0) throw new IllegalArgumentException(w[1] + " is not a block");
                Vector3i at = position(w, 2);
                if (blockEvent(store, new PlaceBlockEvent(new ItemStack(w[1], 1), at), "placing " + w[1])) return;
                world.loadChunk(ChunkUtil.indexChunkFromBlock(at.x, at.z)).setBlock(at.x, at.y, at.z, blockId);
                say("[block] placed " + w[1] + " at " + at.x + "," + at.y + "," + at.z);
            }
            case "break" -> {
                Vector3i at = position(w, 1);
                WorldChunk chunk = world.getChunkIfLoaded(ChunkUtil.indexChunkFromBlock(at.x, at.z));
                if (chunk == null || chunk.getBlock(at.x, at.y, at.z) == 0) throw new IllegalArgumentException("no block to break there");
                String id = chunk.getBlockType(at.x, at.y, at.z).getId();
                ItemStack held = w.length > 4 ? new ItemStack(item(w[4]), 1) : null;
                if (blockEvent(store, new BreakBlockEvent(held, at), "breaking " + id)) return;
                chunk.setBlock(at.x, at.y, at.z, 0);
                say("[block] broke " + id + " at " + at.x + "," + at.y + "," + at.z);
            }
            // A fall here goes straight to the systems as FALL damage of the given amount, with no
            // movement behind it; in the game, fall damage comes from how the player lands.
            case "fall" -> systems.invoke(store, player, new Damage(DamageCause.FALL, Float.parseFloat(w[1])));
            case "sun" -> store.getResource(WorldTimeResource.getResourceType()).setSunlightFactor(Double.parseDouble(w[1]));
            case "show" -> show(store);
            default -> {
                if (!line.startsWith("/")) throw new IllegalArgumentException("unknown action '" + w[0] + "'");
                commands.dispatch(line.substring(1), store, player, world);
            }
        }
    }

    /** Runs the event through the systems; true, and says so, when one of them cancelled it. */
    private boolean blockEvent(Store<EntityStore> store, BlockEvent event, String what) {
        systems.invoke(store, player, event);
        if (event.isCancelled()) say("[block] " + what + " was cancelled; the block stays as it was");
        return event.isCancelled();
    }

    private static String item(String id) {
        if (Item.getAssetMap().getAsset(id) == null) throw new IllegalArgumentException("unknown item " + id);
        return id;
    }

    private static Vector3i position(String[] w, int from) {
        return new Vector3i(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private void show(Store<EntityStore> store) {
        List<String> npcs = new ArrayList<>();
        store.forEachChunk(NPCEntity.getComponentType(), (chunk, buffer) -> {
            for (int i = 0; i < chunk.size(); i++) npcs.add("[npc] " + NPCEntity.describe(chunk.getReferenceTo(i), store));
        });
        npcs.forEach(HytaleServer::say);
        if (npcs.isEmpty()) say("[npc] none");
        ItemContainer inventory = store.getComponent(player, Player.getComponentType()).getInventory();
        StringBuilder items = new StringBuilder();
        for (short s = 0; s < inventory.getCapacity(); s++) {
            ItemStack stack = inventory.getItemStack(s);
            if (stack != null) items.append(items.length() == 0 ? "" : ", ").append(stack);
        }
        say("[inventory] " + (items.length() == 0 ? "empty" : items));
    }
}
