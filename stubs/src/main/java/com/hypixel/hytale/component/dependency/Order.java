// Stand-in for the game server's API: before or after the system or group a dependency names.
package com.hypixel.hytale.component.dependency;

public enum Order { BEFORE, AFTER }
