/*
 * Streams one player's view cubes to it. CubeTracker feeds add and remove as the view changes and
 * calls tick each server tick. tick moves pending cubes into preparing in priority order,
 * acquiring each from the level's LevelCubeRepository, then ships finished ones in batches of at
 * most 64 while the player's unacknowledged batch count stays under 4. A sent cube keeps its
 * repository reference until it leaves the view.
 */
package dev.mc3.server;

import dev.mc3.api.cube.CubePos;
import dev.mc3.net.Mc3Networking;
import dev.mc3.worldgen.LayeredChunkGenerator.GeneratedFullCube;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class CubeSender {

    /**
     * Cap on cubes acquired but not yet sent.
     */
    static final int MAX_PREPARING = 256;
    static final int BATCH_SIZE = 64;
    static final int MAX_UNACKNOWLEDGED_BATCHES = 4;

    record SenderSnapshot(int pending, int preparing, int unacknowledgedBatches) {}

    private final ServerPlayer player;
    private final LevelCubeRepository repository;
    private final Set<CubePos> pending = new HashSet<>();
    // in the order asked for, so that batches keep it
    private final Map<CubePos, CompletableFuture<GeneratedFullCube>> preparing = new LinkedHashMap<>();
    private long totalNearSent;

    CubeSender(ServerPlayer player) {
        this.player = player;
        this.repository = LevelCubeRepository.getOrCreate(player.level());
    }

    void add(CubePos pos) {
        pending.add(pos);
    }

    // a cube of the view that is not pending was asked for
    void remove(CubePos pos) {
        // A pending cube was never acquired, so there is nothing to release; any other cube holds
        // one reference, whether it is still preparing or already sent.
        if (pending.remove(pos)) return;
        preparing.remove(pos);
        repository.release(pos);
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
        // Free batch slots times batch size: with 1 batch unacknowledged, room is 3 × 64 = 192
        // cubes; at 4 or more it is zero or negative and nothing is sent.
        int room = (MAX_UNACKNOWLEDGED_BATCHES - access.mc3$getUnacknowledgedBatches()) * BATCH_SIZE;
        for (Iterator<CompletableFuture<GeneratedFullCube>> it = preparing.values().iterator(); it.hasNext() && ready.size() < room; ) {
            CompletableFuture<GeneratedFullCube> cube = it.next();
            // Unfinished cubes are skipped rather than waited for, so a cube that finishes early
            // can go out ahead of one asked for before it.
            if (!cube.isDone()) continue;
            it.remove();
            ready.add(cube.join());
        }
        // Because room is a multiple of 64, the batches never outnumber the free slots: 150 ready
        // cubes go out as 64, 64 and 22 and add 3 to the count.
        for (int from = 0; from < ready.size(); from += BATCH_SIZE) {
            List<GeneratedFullCube> batch = ready.subList(from, Math.min(ready.size(), from + BATCH_SIZE));
            Mc3Networking.sendCubes(player, batch);
            access.mc3$setUnacknowledgedBatches(access.mc3$getUnacknowledgedBatches() + 1);
            totalNearSent += batch.size();
        }
    }

    /**
     * Needs the player's view to be set; it sorts a copy of pending and leaves the set itself
     * untouched.
     */
    List<CubePos> order() {
        CubeTrackingView view = ((CubeTrackedPlayer) player).mc3$getCubeTrackingView();
        CubePos camera = view.center();
        Vec3 look = player.getLookAngle();
        VisibleSurface surface = VisibleSurface.enabled() ? VisibleSurface.of(player.level()) : null;
        // Squared distance in cube units from the view center, so nearer cubes sort first.
        Comparator<CubePos> order = Comparator.comparingInt(pos -> {
            int dx = pos.x() - camera.x(), dy = pos.y() - camera.y(), dz = pos.z() - camera.z();
            return dx * dx + dy * dy + dz * dz;
        });
        // Surface ranking applies only when it is enabled and the camera cube is above the
        // surface; otherwise the order is distance alone.
        if (surface != null && surface.cameraAboveSurface(camera)) {
            Set<CubePos> shell = new HashSet<>(surface.surfaceShell(camera, look, view.radius()));
            // once a cube, not once a comparison
            Map<CubePos, Integer> rank = new HashMap<>();
            // Shell cubes rank -1 and the rest take their class from classify; lower ranks sort
            // first, and distance breaks ties within a rank.
            order = Comparator.<CubePos>comparingInt(pos -> rank.computeIfAbsent(pos, p -> shell.contains(p) ? -1 : surface.classify(p, camera, look))).thenComparing(order);
        }
        List<CubePos> cubes = new ArrayList<>(pending);
        cubes.sort(order);
        return cubes;
    }

    long totalNearSent() {
        return totalNearSent;
    }

    SenderSnapshot debugSnapshot() {
        return new SenderSnapshot(pending.size(), preparing.size(), ((PlayerChunkSenderAccess) player.connection.chunkSender).mc3$getUnacknowledgedBatches());
    }
}
