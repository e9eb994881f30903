package dev.mc3.server;

import dev.mc3.api.cube.CubePos;
import dev.mc3.worldgen.LayeredChunkGenerator;
import dev.mc3.worldgen.LayeredChunkGenerator.GeneratedFullCube;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.RandomState;

import org.jetbrains.annotations.Nullable;

/** The generated cubes of one cubic level, held while anything references them. */
public final class LevelCubeRepository {

    // weak keys so unloaded levels can be collected
    private static final Map<ServerLevel, LevelCubeRepository> BY_LEVEL = Collections.synchronizedMap(new WeakHashMap<>());
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors() - 1), task -> {
        Thread thread = new Thread(task, "mc3-cube-generation");
        thread.setDaemon(true);
        return thread;
    });

    private static final class Held extends CompletableFuture<GeneratedFullCube> {
        int references;
    }

    private final LayeredChunkGenerator generator;
    private final RandomState randomState;
    // all below guarded by this
    private final Map<CubePos, Held> held = new HashMap<>();
    private int active, queued;

    private LevelCubeRepository(LayeredChunkGenerator generator, RandomState randomState) {
        this.generator = generator;
        this.randomState = randomState;
    }

    @Nullable
    static LevelCubeRepository getIfPresentOrNull(ServerLevel level) {
        return BY_LEVEL.get(level);
    }

    static LevelCubeRepository getOrCreate(ServerLevel level) {
        return BY_LEVEL.computeIfAbsent(level, l -> new LevelCubeRepository((LayeredChunkGenerator) l.getChunkSource().getGenerator(), l.getChunkSource().randomState()));
    }

    /** Adds a reference; the cube is generated when nothing held it yet. */
    synchronized CompletableFuture<GeneratedFullCube> acquire(CubePos pos) {
        Held entry = held.computeIfAbsent(pos, p -> {
            Held created = new Held();
            queued++;
            WORKERS.execute(() -> generate(p, created));
            return created;
        });
        entry.references++;
        return entry;
    }

    /** Drops a reference, and the cube with its last one. */
    synchronized void release(CubePos pos) {
        Held entry = held.get(pos);
        if (entry != null && --entry.references == 0) held.remove(pos);
    }

    private void generate(CubePos pos, Held entry) {
        synchronized (this) {
            queued--;
            // released while it waited
            if (held.get(pos) != entry) return;
            active++;
        }
        try {
            GeneratedFullCube cube = generator.generate(pos, randomState);
            NearBench.recordGenerated(cube);
            entry.complete(cube);
        } finally {
            synchronized (this) {
                active--;
            }
        }
    }

    synchronized int activeGenerationCount() {
        return active;
    }

    synchronized int queuedGenerationCount() {
        return queued;
    }

    synchronized int allocatedCubeCount() {
        return (int) held.values().stream().filter(CompletableFuture::isDone).count();
    }

    synchronized int referencedCubeCount() {
        return held.size();
    }
}
