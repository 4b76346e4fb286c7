// Stand-in for the game server's API: a command a player runs, with its subcommands.
package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.permissions.PermissionsModule;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractPlayerCommand {
    private final String name;
    private final String description;
    private final Map<String, AbstractPlayerCommand> subCommands = new ConcurrentHashMap<>();
    /** Unless a command says it needs none, only an op ("*") may run it. */
    private boolean permissionRequired = true;

    protected AbstractPlayerCommand(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() { return name; }

    protected void requireNoPermission() { this.permissionRequired = false; }

    protected void addSubCommand(AbstractPlayerCommand command) { subCommands.put(command.name, command); }

    protected abstract void execute(CommandContext ctx, Store<EntityStore> store, Ref<EntityStore> ref,
                                    PlayerRef player, World world);

    /** A following word that names a subcommand runs that subcommand; any other following word is an error. */
    public void dispatch(CommandContext ctx, String[] words, int at, Store<EntityStore> store, Ref<EntityStore> ref,
                         PlayerRef player, World world) {
        if (at < words.length) {
            AbstractPlayerCommand sub = subCommands.get(words[at]);
            if (sub == null) player.sendMessage(Message.raw("Unknown subcommand '" + words[at] + "'. " + name + ": " + description));
            else sub.dispatch(ctx, words, at + 1, store, ref, player, world);
        } else if (permissionRequired && !PermissionsModule.get().hasPermission(player.getUuid(), "*")) {
            player.sendMessage(Message.raw("You do not have permission to use /" + name + "."));
        } else {
            execute(ctx, store, ref, player, world);
        }
    }
}
