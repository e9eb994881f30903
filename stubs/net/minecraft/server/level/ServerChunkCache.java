// Stand-in for Minecraft's ServerChunkCache: no vanilla chunks are tracked here, so move has nothing to do.
package net.minecraft.server.level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
public record ServerChunkCache(ChunkGenerator getGenerator, RandomState randomState) {
    public void move(ServerPlayer player) {}
}
