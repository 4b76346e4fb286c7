// Stand-in for the game server's API: the context of one command call; the plugin reads nothing from it.
package com.hypixel.hytale.server.core.command.system;

public class CommandContext {
}
