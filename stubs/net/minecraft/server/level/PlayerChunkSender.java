// Stand-in for Minecraft's PlayerChunkSender, with the interface that mc3's mixin adds.
package net.minecraft.server.level;
import dev.mc3.server.PlayerChunkSenderAccess;
public class PlayerChunkSender implements PlayerChunkSenderAccess {
    private int unacknowledgedBatches;
    public void onChunkBatchReceivedByClient(float desiredChunksPerTick) { unacknowledgedBatches--; }
    @Override public int mc3$getUnacknowledgedBatches() { return unacknowledgedBatches; }
    @Override public void mc3$setUnacknowledgedBatches(int batches) { unacknowledgedBatches = batches; }
}
