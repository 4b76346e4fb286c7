// Stand-in for the game server's API: an NPC role and the model it starts with.
package com.hypixel.hytale.server.npc.role;

public class Role {
    private final String id;
    private final int roleIndex;
    private final String appearance;

    public Role(String id, int roleIndex, String appearance) {
        this.id = id;
        this.roleIndex = roleIndex;
        this.appearance = appearance;
    }

    public String getId() { return id; }

    public int getRoleIndex() { return roleIndex; }

    public String getAppearance() { return appearance; }
}
