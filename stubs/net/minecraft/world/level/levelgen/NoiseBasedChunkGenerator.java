// Stand-in for Minecraft's NoiseBasedChunkGenerator.
package net.minecraft.world.level.levelgen;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
public class NoiseBasedChunkGenerator extends ChunkGenerator {
    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        long seed = randomState.seed();
        int top = level.getMinY() + level.getHeight() / 3 + (int) Math.round(Math.sin(x / 64.0 + seed) * 10 + Math.cos(z / 48.0 - seed) * 6);
        return Math.max(level.getMinY(), Math.min(level.getMinY() + level.getHeight(), top));
    }
}
