// Stand-in for Minecraft's NoiseBasedChunkGenerator: rolling hills around a third of the height range, phased by the seed.
package net.minecraft.world.level.levelgen;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
public class NoiseBasedChunkGenerator extends ChunkGenerator {
    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        double phase = (randomState.seed() * 0x9E3779B97F4A7C15L >>> 11) * 0x1.0p-53 * 2 * Math.PI;
        int top = level.getMinY() + level.getHeight() / 3 + (int) Math.round(Math.sin(x / 64.0 + phase) * 10 + Math.cos(z / 48.0 - phase) * 6);
        return Math.max(level.getMinY(), Math.min(level.getMinY() + level.getHeight(), top));
    }
}
