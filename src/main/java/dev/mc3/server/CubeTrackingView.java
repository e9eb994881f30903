/*
 * A box of cubes centered on the player's cube, spanning the client's view distance horizontally
 * and 4 cubes up and down, so a radius of 10 covers 21 × 21 × 9 = 3969 cubes. contains and forEach
 * cover the same box.
 */
package dev.mc3.server;

import dev.mc3.api.cube.CubePos;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;

public record CubeTrackingView(CubePos center, int radius) {

    static final int VERTICAL_RADIUS = 4;

    static CubeTrackingView of(ServerPlayer player) {
        CubePos center = CubePos.of(cube(player.getX()), cube(player.getY()), cube(player.getZ()));
        return new CubeTrackingView(center, player.clientInformation().viewDistance());
    }

    private static int cube(double block) {
        // Floor followed by an arithmetic shift is floor division by 16: block -0.5 → -1 → cube
        // -1, and block 17.9 → 17 → cube 1.
        return (int) Math.floor(block) >> 4;
    }

    boolean contains(CubePos pos) {
        return Math.abs(pos.x() - center.x()) <= radius && Math.abs(pos.z() - center.z()) <= radius && Math.abs(pos.y() - center.y()) <= VERTICAL_RADIUS;
    }

    void forEach(Consumer<CubePos> action) {
        for (int x = center.x() - radius; x <= center.x() + radius; x++)
            for (int y = center.y() - VERTICAL_RADIUS; y <= center.y() + VERTICAL_RADIUS; y++)
                for (int z = center.z() - radius; z <= center.z() + radius; z++)
                    action.accept(CubePos.of(x, y, z));
    }
}
