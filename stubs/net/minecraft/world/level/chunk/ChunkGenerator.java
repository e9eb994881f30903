// Stand-in for Minecraft's ChunkGenerator.
package net.minecraft.world.level.chunk;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
public abstract class ChunkGenerator {
    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState);
}
