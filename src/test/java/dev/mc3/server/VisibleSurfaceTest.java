/*
 * Unit tests of VisibleSurface over flat ground that logs every column it is asked about. They
 * check how cubes are classified around a camera in cube (0, 6, 0) and which cubes the surface
 * shell holds.
 */
package dev.mc3.server;

import static dev.mc3.server.VisibleSurface.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.mc3.api.cube.CubePos;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

final class VisibleSurfaceTest {

    private static final CubePos CAMERA = CubePos.of(0, 6, 0);
    private static final Vec3 EAST = new Vec3(1, 0, 0);
    private final List<CubePos> probed = new ArrayList<>();
    // ground at 64 everywhere: the band is cubes 3 and 4, the surface cube 3
    private final VisibleSurface surface = new VisibleSurface((x, z) -> probed.add(CubePos.of(x, 0, z)) ? 64 : 0);

    private int classify(int x, int y, Vec3 look) {
        return surface.classify(CubePos.of(x, y, 0), CAMERA, look);
    }

    @Test
    void classifiesByNearRingBandAndLook() {
        assertEquals(SURFACE_AHEAD, classify(-2, 6, EAST));
        assertEquals(SURFACE_AHEAD, classify(5, 4, EAST));
        assertEquals(SURFACE_BEHIND, classify(-5, 3, EAST));
        assertEquals(AIR_AHEAD, classify(5, 5, EAST));
        assertEquals(OTHER, classify(5, 2, EAST));
        // Without a look direction, a surface cube behind the camera counts as ahead.
        assertEquals(SURFACE_AHEAD, classify(-5, 3, null));
        assertTrue(surface.cameraAboveSurface(CAMERA));
        assertFalse(surface.cameraAboveSurface(CubePos.of(0, 4, 0)));
    }

    @Test
    void shellHoldsTheConeAheadAndTheNearRingAndEachColumnIsProbedOnce() {
        List<CubePos> shell = surface.surfaceShell(CAMERA, EAST, 5);
        assertTrue(shell.containsAll(List.of(CubePos.of(3, 3, 5), CubePos.of(-2, 3, -2))));
        assertFalse(shell.contains(CubePos.of(2, 3, 5)));
        // With no look direction the shell size matches the 11 × 11 columns within radius 5.
        assertEquals(121, surface.surfaceShell(CAMERA, null, 5).size());
        assertEquals(121, probed.size());
        // Across both shell calls, 121 probes were made and none was repeated.
        assertEquals(121, new HashSet<>(probed).size());
    }
}
