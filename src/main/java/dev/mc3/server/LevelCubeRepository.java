/*
 * Shares the generated cubes of one cubic level between senders. On first use, acquire creates a
 * future for a cube and queues its generation on the common pool; it also counts references, and
 * release drops the entry when its count reaches zero. Repositories are kept per level in a
 * synchronized weak map, so an unreachable level does not pin its repository.
 */
package dev.mc3.server;

import dev.mc3.api.cube.CubePos;
import dev.mc3.worldgen.LayeredChunkGenerator;
import dev.mc3.worldgen.LayeredChunkGenerator.GeneratedFullCube;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.RandomState;

import org.jetbrains.annotations.Nullable;

public final class LevelCubeRepository {

    private static final Map<ServerLevel, LevelCubeRepository> BY_LEVEL = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * The future carries its own count, so one map entry tracks both the cube and its holders.
     */
    private static final class Held extends CompletableFuture<GeneratedFullCube> {
        int references;
    }

    private final LayeredChunkGenerator generator;
    private final RandomState randomState;
    // all below guarded by this
    private final Map<CubePos, Held> held = new HashMap<>();
    private int active, queued;

    private LevelCubeRepository(ServerLevel level) {
        // The level must be cubic; any other generator makes this cast throw.
        this.generator = (LayeredChunkGenerator) level.getChunkSource().getGenerator();
        this.randomState = level.getChunkSource().randomState();
    }

    @Nullable
    static LevelCubeRepository getIfPresentOrNull(ServerLevel level) {
        return BY_LEVEL.get(level);
    }

    static LevelCubeRepository getOrCreate(ServerLevel level) {
        return BY_LEVEL.computeIfAbsent(level, LevelCubeRepository::new);
    }

    /**
     * Each acquire must be matched by one release; a second acquire of the same cube returns the
     * same future.
     */
    synchronized CompletableFuture<GeneratedFullCube> acquire(CubePos pos) {
        Held entry = held.computeIfAbsent(pos, p -> {
            Held created = new Held();
            queued++;
            ForkJoinPool.commonPool().execute(() -> generate(p, created)); // daemon workers
            return created;
        });
        entry.references++;
        return entry;
    }

    synchronized void release(CubePos pos) {
        Held entry = held.get(pos);
        // Releasing a cube that has no entry is ignored.
        if (entry != null && --entry.references == 0) held.remove(pos);
    }

    private void generate(CubePos pos, Held entry) {
        synchronized (this) {
            queued--;
            // released while it waited
            if (held.get(pos) != entry) return;
            active++;
        }
        // Generation runs outside the lock, so acquire and release are not blocked meanwhile; a
        // cube released during generation still completes, but no entry refers to it.
        GeneratedFullCube cube = generator.generate(pos, randomState);
        NearBench.recordGenerated(cube);
        entry.complete(cube);
        synchronized (this) {
            active--;
        }
    }

    synchronized int activeGenerationCount() {
        return active;
    }

    synchronized int queuedGenerationCount() {
        return queued;
    }

    /**
     * Counts only held cubes whose generation has finished; referencedCubeCount also counts those
     * still queued or running.
     */
    synchronized int allocatedCubeCount() {
        return (int) held.values().stream().filter(CompletableFuture::isDone).count();
    }

    synchronized int referencedCubeCount() {
        return held.size();
    }
}
