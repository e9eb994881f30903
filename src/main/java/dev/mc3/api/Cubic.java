/*
 * Treats a level as cubic exactly when its chunk generator is a LayeredChunkGenerator.
 */
package dev.mc3.api;

import dev.mc3.worldgen.LayeredChunkGenerator;

import net.minecraft.server.level.ServerLevel;

public final class Cubic {

    private Cubic() {}

    public static boolean isCubic(ServerLevel level) {
        return level.getChunkSource().getGenerator() instanceof LayeredChunkGenerator;
    }
}
