// Stand-in for Minecraft's LevelChunkSection.
package net.minecraft.world.level.chunk;
import java.util.Arrays;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
public class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096];
    public LevelChunkSection() { Arrays.fill(states, Blocks.AIR.defaultBlockState()); }
    public BlockState getBlockState(int x, int y, int z) { return states[y << 8 | z << 4 | x]; }
    /**
     * Returns nothing here; Minecraft's returns the previous state.
     */
    public void setBlockState(int x, int y, int z, BlockState state) { states[y << 8 | z << 4 | x] = state; }
}
