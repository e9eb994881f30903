/*
 * Gets and sets the cube tracking view stored on a player; null means the player is not tracked.
 */
package dev.mc3.server;

import org.jetbrains.annotations.Nullable;

/** Implemented by ServerPlayer through ServerPlayerMixin. */
public interface CubeTrackedPlayer {

    @Nullable
    CubeTrackingView mc3$getCubeTrackingView();

    void mc3$setCubeTrackingView(@Nullable CubeTrackingView view);
}
