// Stand-in for Minecraft's ServerChunkCache.
package net.minecraft.server.level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
public record ServerChunkCache(ChunkGenerator getGenerator, RandomState randomState) {
    /**
     * Empty here; Minecraft updates chunk tracking.
     */
    public void move(ServerPlayer player) {}
}
