package dev.mc3.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.mc3.api.cube.CubePos;
import dev.mc3.net.Mc3Networking.CubeBatchPacket;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ServerboundChunkBatchReceivedPacket;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

final class CubePipelineTest {

    @Test
    void playerGetsEachCubeOfItsViewOnceAsAcknowledgedAndFreesThemOnLeaving() throws InterruptedException {
        Set<CubePos> received = new HashSet<>();
        ServerPlayer player = TestHost.join(new Connection(PacketFlow.SERVERBOUND) {
            @Override
            public void send(Packet<?> packet) {
                ((CubeBatchPacket) packet).cubes().forEach(cube -> received.add(cube.position()));
            }
        }, 0, 100, 0);
        CubeSender sender = CubeTracker.sender(player);
        LevelCubeRepository repository = LevelCubeRepository.getIfPresentOrNull(TestHost.LEVEL);
        // without acknowledgements, generated cubes wait once the batch maximum is reached
        TestHost.tickUntil(() -> sender.debugSnapshot().unacknowledgedBatches() == CubeSender.MAX_UNACKNOWLEDGED_BATCHES && sender.debugSnapshot().preparing() > 0
            && repository.activeGenerationCount() + repository.queuedGenerationCount() == 0);
        long sent = sender.totalNearSent();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(TestHost.SERVER);
        assertEquals(sent, sender.totalNearSent());

        int view = 21 * 21 * (2 * CubeTrackingView.VERTICAL_RADIUS + 1);
        TestHost.tickUntil(() -> {
            while (sender.debugSnapshot().unacknowledgedBatches() > 0) player.connection.handleChunkBatchReceived(new ServerboundChunkBatchReceivedPacket(1));
            return sender.totalNearSent() == view && sender.debugSnapshot().preparing() == 0;
        });
        assertEquals(view, received.size());
        assertEquals(view, repository.allocatedCubeCount());

        TestHost.SERVER.getPlayerList().remove(player);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(TestHost.SERVER);
        assertEquals(0, repository.referencedCubeCount());
        assertEquals(0, repository.allocatedCubeCount());
    }
}
