package com.dalvolin.gamemaster;

/**
 * Holds the hook type passed to the VPN engine.
 */
public final class GameMaster {

    static int hookType;

    public static int getHookType() {
        return hookType;
    }
}
