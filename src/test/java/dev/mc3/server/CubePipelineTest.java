package dev.mc3.server;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.server.level.ServerPlayer;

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
}
