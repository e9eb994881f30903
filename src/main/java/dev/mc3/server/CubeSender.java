package dev.mc3.server;

import dev.mc3.api.cube.CubePos;
import dev.mc3.net.Mc3Networking;
import dev.mc3.worldgen.LayeredChunkGenerator.GeneratedFullCube;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

/** Streams the cubes of one player's view: asks the repository for them, then sends them in acknowledged batches. */
public final class CubeSender {

    static final int MAX_PREPARING = 256;
    static final int BATCH_SIZE = 64;
    static final int MAX_UNACKNOWLEDGED_BATCHES = 4;

    record SenderSnapshot(int pending, int preparing, int unacknowledgedBatches) {}

    private final ServerPlayer player;
    private final LevelCubeRepository repository;
    private final Set<CubePos> pending = new HashSet<>();
    // in the order asked for, so that batches keep it
    private final Map<CubePos, CompletableFuture<GeneratedFullCube>> preparing = new LinkedHashMap<>();
    private final Set<CubePos> sent = new HashSet<>();
    private long totalNearSent;

    CubeSender(ServerPlayer player) {
        this.player = player;
        this.repository = LevelCubeRepository.getOrCreate(player.level());
    }

    void add(CubePos pos) {
        pending.add(pos);
    }

    void remove(CubePos pos) {
        if (preparing.remove(pos) != null || sent.remove(pos)) repository.release(pos);
        else pending.remove(pos);
    }

    void releaseAll() {
        preparing.keySet().forEach(repository::release);
        sent.forEach(repository::release);
        pending.clear();
        preparing.clear();
        sent.clear();
    }

    void tick() {
        if (!pending.isEmpty() && preparing.size() < MAX_PREPARING) {
            for (CubePos pos : order()) {
                if (preparing.size() >= MAX_PREPARING) break;
                pending.remove(pos);
                preparing.put(pos, repository.acquire(pos));
            }
        }
        PlayerChunkSenderAccess access = (PlayerChunkSenderAccess) player.connection.chunkSender;
        List<GeneratedFullCube> ready = new ArrayList<>();
        int room = (MAX_UNACKNOWLEDGED_BATCHES - access.mc3$getUnacknowledgedBatches()) * BATCH_SIZE;
        for (Iterator<CompletableFuture<GeneratedFullCube>> it = preparing.values().iterator(); it.hasNext() && ready.size() < room; ) {
            CompletableFuture<GeneratedFullCube> cube = it.next();
            if (!cube.isDone()) continue;
            it.remove();
            ready.add(cube.join());
            sent.add(cube.join().position());
        }
        for (int from = 0; from < ready.size(); from += BATCH_SIZE) {
            List<GeneratedFullCube> batch = ready.subList(from, Math.min(ready.size(), from + BATCH_SIZE));
            Mc3Networking.sendCubes(player, batch);
            access.mc3$setUnacknowledgedBatches(access.mc3$getUnacknowledgedBatches() + 1);
            totalNearSent += batch.size();
        }
    }

    /** Pending cubes, nearest to the player's cube first. */
    private List<CubePos> order() {
        CubePos camera = ((CubeTrackedPlayer) player).mc3$getCubeTrackingView().center();
        List<CubePos> order = new ArrayList<>(pending);
        order.sort(Comparator.comparingInt(pos -> square(pos.x() - camera.x()) + square(pos.y() - camera.y()) + square(pos.z() - camera.z())));
        return order;
    }

    private static int square(int value) {
        return value * value;
    }

    long totalNearSent() {
        return totalNearSent;
    }

    SenderSnapshot debugSnapshot() {
        return new SenderSnapshot(pending.size(), preparing.size(), ((PlayerChunkSenderAccess) player.connection.chunkSender).mc3$getUnacknowledgedBatches());
    }
}
