package com.ralmera.forfun.hotfruits.environment;

public class Settings {

    // The game loop's pause between two spawned items.
    public static long timeoutMillis = 1000;

    // Whether the game runs.
    public static boolean enabled;
}
