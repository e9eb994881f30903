/*
 * Stores each player's current cube tracking view on the player itself, null when untracked;
 * CubeTracker sets it and CubeSender reads its center and radius when ordering cubes.
 */
package dev.mc3.mixin;

import dev.mc3.server.CubeTrackedPlayer;
import dev.mc3.server.CubeTrackingView;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(ServerPlayer.class)
abstract class ServerPlayerMixin implements CubeTrackedPlayer {

    @Unique
    @Nullable
    private CubeTrackingView mc3$cubeTrackingView;

    @Override
    @Nullable
    public CubeTrackingView mc3$getCubeTrackingView() {
        return mc3$cubeTrackingView;
    }

    @Override
    public void mc3$setCubeTrackingView(@Nullable CubeTrackingView view) {
        mc3$cubeTrackingView = view;
    }
}
