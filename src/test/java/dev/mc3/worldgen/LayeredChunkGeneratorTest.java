package dev.mc3.worldgen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.mc3.api.cube.CubePos;
import dev.mc3.worldgen.LayeredChunkGenerator.GeneratedFullCube;
import dev.mc3.worldgen.LayeredChunkGenerator.Layer;

import java.util.List;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

import org.junit.jupiter.api.Test;

final class LayeredChunkGeneratorTest {

    private static final BlockState UPPER_GROUND = new Block().defaultBlockState();
    // the upper layer is flat at 40: a cube cut by the lower layer's noise there would be all air
    private static final ChunkGenerator FLAT = new ChunkGenerator() {
        @Override
        public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
            return 40;
        }
    };
    private static final LayeredChunkGenerator GENERATOR = new LayeredChunkGenerator(List.of(
        new Layer(new NoiseBasedChunkGenerator(), -64, 64, Blocks.STONE.defaultBlockState()), new Layer(FLAT, 0, 256, UPPER_GROUND)), 0);
    private static final RandomState SEED = new RandomState(1);

    @Test
    void sameCubeAndSeedGiveTheSameContent() {
        GeneratedFullCube a = GENERATOR.generate(CubePos.of(5, -3, -7), SEED), b = GENERATOR.generate(CubePos.of(5, -3, -7), SEED);
        assertArrayEquals(a.skyLight(), b.skyLight());
        for (int i = 0; i < 4096; i++) assertSame(a.section().getBlockState(i & 15, i >> 8, i >> 4 & 15), b.section().getBlockState(i & 15, i >> 8, i >> 4 & 15));
    }

    @Test
    void cubeIsCutAtTheNoiseTopOfTheLayerHoldingIt() {
        assertCut(CubePos.of(5, -3, -7), 0, Blocks.STONE.defaultBlockState());
        assertCut(CubePos.of(5, 2, -7), 1, UPPER_GROUND);
        assertCut(CubePos.of(5, 16, -7), -1, null); // above every layer
    }

    /** Ground below each column's top in that layer, air in full sky light from the top up. */
    private static void assertCut(CubePos pos, int layer, BlockState ground) {
        GeneratedFullCube cube = GENERATOR.generate(pos, SEED);
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int top = layer < 0 ? Integer.MIN_VALUE : GENERATOR.layerNoiseTop(layer, pos.x() * 16 + x, pos.z() * 16 + z, Heightmap.Types.WORLD_SURFACE, SEED);
                for (int y = 0; y < 16; y++) {
                    boolean solid = pos.y() * 16 + y < top;
                    int i = y << 8 | z << 4 | x;
                    assertSame(solid ? ground : Blocks.AIR.defaultBlockState(), cube.section().getBlockState(x, y, z));
                    assertEquals(solid ? 0 : 15, cube.skyLight()[i >> 1] >> (i & 1) * 4 & 15);
                }
            }
        }
    }
}
