package dev.mc3.api.cube;

/** A cube of 16x16x16 blocks; its coordinates are the block coordinates floor-divided by 16. */
public record CubePos(int x, int y, int z) {

    public static CubePos of(int x, int y, int z) {
        return new CubePos(x, y, z);
    }
}
