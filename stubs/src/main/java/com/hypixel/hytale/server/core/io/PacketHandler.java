// Stand-in for the game server's API: a player's connection; what is written to it is printed.
package com.hypixel.hytale.server.core.io;

import com.hypixel.hytale.server.core.HytaleServer;

public class PacketHandler {
    public void write(String packet) { HytaleServer.say("[client] " + packet); }
}
