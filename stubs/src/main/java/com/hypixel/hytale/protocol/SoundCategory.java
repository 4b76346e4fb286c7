// Stand-in for the game server's API: the mixer channel a sound plays on.
package com.hypixel.hytale.protocol;

public enum SoundCategory { SFX }
