/*
 * Opens the chunk sender's private count of unacknowledged batches to CubeSender, which reads it
 * to limit sending and raises it by one for each cube batch it sends.
 */
package dev.mc3.mixin;

import dev.mc3.server.PlayerChunkSenderAccess;

import net.minecraft.server.level.PlayerChunkSender;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(PlayerChunkSender.class)
abstract class PlayerChunkSenderMixin implements PlayerChunkSenderAccess {

    @Shadow
    private int unacknowledgedBatches;

    @Override
    public int mc3$getUnacknowledgedBatches() {
        return unacknowledgedBatches;
    }

    @Override
    public void mc3$setUnacknowledgedBatches(int batches) {
        unacknowledgedBatches = batches;
    }
}
