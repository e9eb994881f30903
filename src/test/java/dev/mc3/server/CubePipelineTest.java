package dev.mc3.server;

import static org.junit.jupiter.api.Assertions.*;

import dev.mc3.api.cube.CubePos;

import java.util.List;
import java.util.Set;
import java.util.function.ToIntFunction;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

final class CubePipelineTest {

    @Test
    void benchPlayerGetsEachCubeOfItsViewOnceAsAcknowledgedAndFreesThemOnLeaving() throws InterruptedException {
        NearBench.start(TestHost.LEVEL, 60, 0, 0, 0, 100, 0);
        ServerPlayer player = TestHost.SERVER.getPlayerList().getPlayers().get(0);
        CubeSender sender = CubeTracker.sender(player);
        LevelCubeRepository repository = LevelCubeRepository.getIfPresentOrNull(TestHost.LEVEL);
        // the sender alone, unacknowledged: generated cubes wait at the batch maximum
        CubeTracker.onPlayerTeleported(player);
        TestHost.await(sender::tick, () -> sender.debugSnapshot().unacknowledgedBatches() == CubeSender.MAX_UNACKNOWLEDGED_BATCHES
            && sender.debugSnapshot().preparing() > 0 && repository.activeGenerationCount() + repository.queuedGenerationCount() == 0);
        long sent = sender.totalNearSent();
        sender.tick();
        assertEquals(sent, sender.totalNearSent());

        int view = 21 * 21 * (2 * CubeTrackingView.VERTICAL_RADIUS + 1);
        TestHost.await(TestHost::tick, () -> sender.totalNearSent() == view && sender.debugSnapshot().preparing() == 0);
        assertEquals(view, repository.allocatedCubeCount());

        NearBench.stop("test");
        TestHost.tick();
        assertEquals(0, repository.referencedCubeCount());
        assertEquals(0, repository.allocatedCubeCount());
    }

    @Test
    void senderAsksForTheVisibleSurfaceFirstOnlyFromAboveIt() {
        NearBench.start(TestHost.LEVEL, 60, 0, 0, 0, 100, 0);
        ServerPlayer player = TestHost.SERVER.getPlayerList().getPlayers().get(0);
        CubeSender sender = CubeTracker.sender(player);
        CubeTracker.onPlayerTeleported(player);
        CubePos camera = CubePos.of(0, 6, 0);
        Vec3 look = player.getLookAngle();
        VisibleSurface surface = VisibleSurface.of(TestHost.LEVEL);
        List<CubePos> order = sender.order(), shell = surface.surfaceShell(camera, look, 10);
        assertEquals(Set.copyOf(shell), Set.copyOf(order.subList(0, shell.size())));
        assertRanked(order.subList(shell.size(), order.size()), camera, pos -> surface.classify(pos, camera, look));
        // under the surface band
        player.snapTo(0, -100, 0);
        CubeTracker.onPlayerTeleported(player);
        assertRanked(sender.order(), CubePos.of(0, -7, 0), pos -> 0);
        NearBench.stop("test");
    }

    /** By rank, then nearest first. */
    private static void assertRanked(List<CubePos> order, CubePos camera, ToIntFunction<CubePos> rank) {
        List<Long> keys = order.stream().map(pos -> rank.applyAsInt(pos) * 100_000L
            + (pos.x() - camera.x()) * (pos.x() - camera.x()) + (pos.y() - camera.y()) * (pos.y() - camera.y()) + (pos.z() - camera.z()) * (pos.z() - camera.z())).toList();
        assertEquals(keys.stream().sorted().toList(), keys);
    }
}
