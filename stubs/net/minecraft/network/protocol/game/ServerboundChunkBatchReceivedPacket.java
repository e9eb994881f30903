// Stand-in for Minecraft's ServerboundChunkBatchReceivedPacket.
package net.minecraft.network.protocol.game;
public record ServerboundChunkBatchReceivedPacket(float desiredChunksPerTick) {}
