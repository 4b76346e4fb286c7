// Stand-in for the game server's API: what caused damage (the stand-in's player can only fall).
package com.hypixel.hytale.server.core.modules.entity.damage;

public enum DamageCause { FALL }
