package dev.mc3.server;

import dev.mc3.api.cube.CubePos;
import dev.mc3.worldgen.LayeredChunkGenerator;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntMaps;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.IntBinaryOperator;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Cheap per-column model of the terrain surface, used to classify cubes by how likely they are
 * visible from the camera and the direction it is looking in.
 *
 * Column tops come from the primary layer's noise height at the column centre and are cached.
 */
public final class VisibleSurface {

    /** Surface band cubes ahead of the camera, or cubes right next to it. */
    public static final int SURFACE_AHEAD = 0;
    /** Surface band cubes behind the camera. */
    public static final int SURFACE_BEHIND = 1;
    /** Cubes above the surface band, ahead of the camera. */
    public static final int AIR_AHEAD = 2;
    /** Everything else. */
    public static final int OTHER = 3;

    /**
     * Blocks below / above the surface top covered by the surface band.
     */
    static final int BAND_BELOW = 4;
    /**
     * Worked example: with top = 64, bandMin = floorDiv(59, 16) = 3 and bandMax = floorDiv(70, 16)
     * = 4, so the band covers cubes 3 and 4.
     */
    static final int BAND_ABOVE = 7;
    /** Within this ring (in cubes), cubes count as ahead regardless of look direction. */
    static final int ALWAYS_AHEAD_RADIUS = 2;

    /**
     * This is the map's absent marker. A probe that returns exactly this value is never cached and
     * is probed again on every call.
     */
    private static final int UNKNOWN = Integer.MIN_VALUE;
    private static final int MAX_CACHED_COLUMNS = 32768;

    /** Master switch, on by default; -Dmc3.visibilityOrder=false turns it off. */
    private static final boolean ENABLED = !"false".equalsIgnoreCase(System.getProperty("mc3.visibilityOrder"));

    // weak keys so unloaded levels can be collected
    private static final Map<ServerLevel, VisibleSurface> BY_LEVEL = Collections.synchronizedMap(new WeakHashMap<>());

    private final IntBinaryOperator probe;
    // column top per cube column, keyed by (cubeX << 32) ^ cubeZ
    private final Long2IntMap tops;

    private VisibleSurface(LayeredChunkGenerator generator, RandomState randomState) {
        this(noiseProbe(generator, randomState));
    }

    /** Injectable top probe for tests. */
    VisibleSurface(IntBinaryOperator probe) {
        this.probe = probe;
        Long2IntOpenHashMap map = new Long2IntOpenHashMap();
        // get returns UNKNOWN for absent keys instead of 0, so a real top of 0 can still be
        // cached.
        map.defaultReturnValue(UNKNOWN);
        // accessed from several threads
        this.tops = Long2IntMaps.synchronize(map);
    }

    private static IntBinaryOperator noiseProbe(LayeredChunkGenerator generator, RandomState randomState) {
        int primaryIndex = generator.primaryLayerIndex();
        // +8 targets the middle block of the 16-wide cube column. For example, cubeX = -1 probes
        // block x = -8.
        return (cubeX, cubeZ) -> generator.layerNoiseTop(primaryIndex, cubeX * 16 + 8, cubeZ * 16 + 8, Heightmap.Types.WORLD_SURFACE, randomState);
    }

    public static boolean enabled() {
        return ENABLED;
    }

    @Nullable
    public static VisibleSurface of(ServerLevel level) {
        if (!(level.getChunkSource().getGenerator() instanceof LayeredChunkGenerator layered)) return null;
        // A level whose generator is not a LayeredChunkGenerator gets null and no cache entry.
        // Otherwise creation happens under the map lock, so each level gets exactly one instance.
        synchronized (BY_LEVEL) {
            return BY_LEVEL.computeIfAbsent(level, serverLevel -> new VisibleSurface(layered, serverLevel.getChunkSource().randomState()));
        }
    }

    int top(int cubeX, int cubeZ) {
        // cubeZ is masked so a negative z doesn't sign-extend into the x half. For example, x = 1
        // and z = -1 give key 0x00000001FFFFFFFF.
        long key = ((long) cubeX << 32) ^ (cubeZ & 0xFFFFFFFFL);
        int cached = tops.get(key);
        if (cached != UNKNOWN) return cached;
        // racing threads may probe the same column twice; harmless
        int top = probe.applyAsInt(cubeX, cubeZ);
        // Once 32768 columns are stored, the whole cache is dropped and refilled as columns are
        // asked for again.
        if (tops.size() >= MAX_CACHED_COLUMNS) tops.clear();
        tops.put(key, top);
        return top;
    }

    /** Lowest cube Y of the surface band in a column. */
    int bandMinCube(int cubeX, int cubeZ) {
        return Math.floorDiv(top(cubeX, cubeZ) - 1 - BAND_BELOW, 16);
    }

    int bandMaxCube(int cubeX, int cubeZ) {
        return Math.floorDiv(top(cubeX, cubeZ) - 1 + BAND_ABOVE, 16);
    }

    public int classify(CubePos cube, CubePos camera, @Nullable Vec3 look) {
        // Cubes at the camera's own cube Y within a Chebyshev distance of 2 are always first,
        // whatever the surface or look direction.
        if (cube.y() == camera.y() && Math.max(Math.abs(cube.x() - camera.x()), Math.abs(cube.z() - camera.z())) <= ALWAYS_AHEAD_RADIUS) {
            return SURFACE_AHEAD;
        }
        boolean ahead = isAhead(cube, camera, look);
        int bandMin = bandMinCube(cube.x(), cube.z());
        int bandMax = bandMaxCube(cube.x(), cube.z());
        // Below the band, being ahead makes no difference: those cubes fall through to OTHER.
        if (cube.y() >= bandMin && cube.y() <= bandMax) {
            return ahead ? SURFACE_AHEAD : SURFACE_BEHIND;
        }
        if (cube.y() > bandMax && ahead) return AIR_AHEAD;
        return OTHER;
    }

    /** Whether the camera cube is above the surface band of its column. */
    public boolean cameraAboveSurface(CubePos camera) {
        return camera.y() > bandMaxCube(camera.x(), camera.z());
    }

    /** Loose hemisphere check: look dot horizontal offset >= 0 */
    static boolean isAhead(CubePos cube, CubePos camera, @Nullable Vec3 look) {
        int dx = cube.x() - camera.x();
        int dz = cube.z() - camera.z();
        if (look == null || Math.max(Math.abs(dx), Math.abs(dz)) <= ALWAYS_AHEAD_RADIUS) return true;
        // Only the sign matters, so look does not need to be normalized. Its y part is ignored,
        // and cubes exactly sideways count as ahead.
        return dx * look.x + dz * look.z >= 0;
    }

    /**
     * Surface cubes of the columns within radius of the camera; with a look direction, columns outside
     * a 120° cone ahead are skipped, except those near the camera.
     */
    public List<CubePos> surfaceShell(CubePos camera, @Nullable Vec3 look, int radius) {
        // Looking straight up or down gives a horizontal length near 0, which turns the cone
        // gating off.
        double lookLength = look == null ? 0 : Math.hypot(look.x, look.z);
        List<CubePos> shell = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                boolean near = Math.max(Math.abs(dx), Math.abs(dz)) <= ALWAYS_AHEAD_RADIUS;
                if (!near && lookLength > 1.0E-6) {
                    double length = Math.hypot(dx, dz);
                    // A cosine of at least 0.5 means within 60° on each side, 120° in total.
                    // length is never 0 here, because the centre column counts as near.
                    if ((dx * look.x + dz * look.z) / (length * lookLength) < 0.5) continue;
                }
                int x = camera.x() + dx, z = camera.z() + dz;
                int bandMin = bandMinCube(x, z), bandMax = bandMaxCube(x, z);
                int surfaceCube = Math.floorDiv(top(x, z) - 1, 16);
                if (surfaceCube >= bandMin && surfaceCube <= bandMax) {
                    shell.add(CubePos.of(x, surfaceCube, z));
                }
            }
        }
        return shell;
    }

}
