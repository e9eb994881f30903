/*
 * Checks that generate gives the same result for the same cube and seed, and cuts each column
 * exactly at the noise top of the layer holding the cube, with sky light 15 in air and 0 in stone.
 */
package dev.mc3.worldgen;

import static org.junit.jupiter.api.Assertions.*;

import dev.mc3.api.cube.CubePos;
import dev.mc3.worldgen.LayeredChunkGenerator.GeneratedFullCube;
import dev.mc3.worldgen.LayeredChunkGenerator.Layer;

import java.util.List;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

import org.junit.jupiter.api.Test;

final class LayeredChunkGeneratorTest {

    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    // each layer's ground lies a third of the way up its range
    private static final LayeredChunkGenerator GENERATOR = new LayeredChunkGenerator(List.of(
        new Layer(new NoiseBasedChunkGenerator(), -64, 64, STONE), new Layer(new NoiseBasedChunkGenerator(), 0, 256, STONE)), 0);
    private static final RandomState SEED = new RandomState(1);

    @Test
    void sameCubeAndSeedGiveTheSameCubeCutAtTheNoiseTopOfTheLayerHoldingIt() {
        // Cube y -3 starts at block -48, inside the first layer's -64 to -1; cube 5 starts at 80,
        // inside the second layer's 0 to 255; cube 16 starts at 256, past both.
        assertCut(CubePos.of(5, -3, -7), 0);
        assertCut(CubePos.of(5, 5, -7), 1);
        assertCut(CubePos.of(5, 16, -7), -1); // above every layer
    }

    private static void assertCut(CubePos pos, int layer) {
        for (GeneratedFullCube cube : List.of(GENERATOR.generate(pos, SEED), GENERATOR.generate(pos, SEED))) {
            for (int i = 0; i < 4096; i++) {
                // Same cell order as the light index in generate: i = 273 gives x 1, z 1, y 1.
                int x = i & 15, y = i >> 8, z = i >> 4 & 15;
                int top = layer < 0 ? Integer.MIN_VALUE : GENERATOR.layerNoiseTop(layer, pos.x() * 16 + x, pos.z() * 16 + z, Heightmap.Types.WORLD_SURFACE, SEED);
                boolean solid = pos.y() * 16 + y < top;
                assertSame(solid ? STONE : Blocks.AIR.defaultBlockState(), cube.section().getBlockState(x, y, z));
                // Byte i >> 1 holds the cell's value in its low nibble for even i and in its high
                // nibble for odd i.
                assertEquals(solid ? 0 : 15, cube.skyLight()[i >> 1] >> (i & 1) * 4 & 15);
            }
        }
    }
}
