/*
 * Splits a world's height into layers, each wrapping another chunk generator over its own block
 * range, and builds whole 16 × 16 × 16 cubes from them. generate picks the layer holding the
 * cube's bottom block and fills each column with that layer's block below the wrapped generator's
 * surface height there. Every other cell gets full sky light. getBaseHeight answers from the
 * primary layer only.
 */
package dev.mc3.worldgen;

import dev.mc3.api.cube.CubePos;

import java.util.List;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

import org.jetbrains.annotations.Nullable;

public final class LayeredChunkGenerator extends ChunkGenerator {

    public record Layer(ChunkGenerator generator, int minY, int height, BlockState block) {
        boolean holds(int blockY) {
            // Half-open range: a minY of -64 with a height of 384 holds blocks -64 through 319.
            return blockY >= minY && blockY < minY + height;
        }
    }

    /** Nothing generated emits light or has block entities or ticks: those stay null or empty. */
    public record GeneratedFullCube(CubePos position, LevelChunkSection section, @Nullable byte[] skyLight, @Nullable byte[] blockLight,
                                    List<?> blockEntities, List<?> blockTicks, List<?> fluidTicks) {}

    private final List<Layer> layers;
    private final int primaryLayerIndex;

    public LayeredChunkGenerator(List<Layer> layers, int primaryLayerIndex) {
        this.layers = layers;
        this.primaryLayerIndex = primaryLayerIndex;
    }

    public int primaryLayerIndex() {
        return primaryLayerIndex;
    }

    public int layerNoiseTop(int layer, int blockX, int blockZ, Heightmap.Types type, RandomState randomState) {
        Layer l = layers.get(layer);
        // The height accessor is built from the layer's range, so the wrapped generator answers
        // within that layer rather than within the caller's level.
        return l.generator().getBaseHeight(blockX, blockZ, type, LevelHeightAccessor.create(l.minY(), l.height()), randomState);
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        return layerNoiseTop(primaryLayerIndex, x, z, type, randomState);
    }

    public GeneratedFullCube generate(CubePos pos, RandomState randomState) {
        int minBlockY = pos.y() * 16;
        // Searches from the last layer down, so a later layer wins where ranges overlap; -1 means
        // no layer holds the cube.
        int layer = layers.size() - 1;
        while (layer >= 0 && !layers.get(layer).holds(minBlockY)) layer--;
        LevelChunkSection section = new LevelChunkSection();
        // 2048 bytes hold 4096 four-bit light values, one per cell; solid cells stay 0.
        byte[] sky = new byte[2048];
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                // With no layer, top is the minimum int, so no cell is solid and layers.get is
                // never reached with -1.
                int top = layer < 0 ? Integer.MIN_VALUE : layerNoiseTop(layer, pos.x() * 16 + x, pos.z() * 16 + z, Heightmap.Types.WORLD_SURFACE, randomState);
                for (int y = 0; y < 16; y++) {
                    if (minBlockY + y < top) section.setBlockState(x, y, z, layers.get(layer).block());
                    // nibble index y << 8 | z << 4 | x: the low nibble holds even x
                    else sky[(y << 8 | z << 4 | x) >> 1] |= (byte) (15 << (x & 1) * 4);
                }
            }
        }
        return new GeneratedFullCube(pos, section, sky, null, List.of(), List.of(), List.of());
    }
}
