// Stand-in for Minecraft's Block.
package net.minecraft.world.level.block;
import net.minecraft.world.level.block.state.BlockState;
public class Block {
    private static int nextId;
    private final int id = nextId++;
    private final BlockState defaultState = new BlockState(this);
    public BlockState defaultBlockState() { return defaultState; }
    /**
     * Ids come from creation order here.
     */
    public static int getId(BlockState state) { return state.block().id; }
}
