// Stand-in for the game server's API: the registered commands by name, and the dispatch of what a player types.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommandRegistry {
    private final Map<String, AbstractPlayerCommand> commands = new ConcurrentHashMap<>();

    public void registerCommand(AbstractPlayerCommand command) { commands.put(command.getName(), command); }

    /** Runs a line typed by the player, without its leading '/'. */
    public void dispatch(String input, Store<EntityStore> store, Ref<EntityStore> ref, World world) {
        String[] words = input.trim().split("\\s+");
        PlayerRef player = store.getComponent(ref, PlayerRef.getComponentType());
        AbstractPlayerCommand command = commands.get(words[0]);
        if (command == null) player.sendMessage(Message.raw("Unknown command: /" + words[0]));
        else command.dispatch(new CommandContext(), words, 1, store, ref, player, world);
    }
}
