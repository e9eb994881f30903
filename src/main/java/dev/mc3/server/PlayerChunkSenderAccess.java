package dev.mc3.server;

/** Implemented by PlayerChunkSender through PlayerChunkSenderMixin. */
public interface PlayerChunkSenderAccess {

    int mc3$getUnacknowledgedBatches();

    void mc3$setUnacknowledgedBatches(int batches);
}
