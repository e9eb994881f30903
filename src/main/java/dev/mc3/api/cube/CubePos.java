/*
 * Immutable cube coordinates; of just builds the record.
 */
package dev.mc3.api.cube;

public record CubePos(int x, int y, int z) {

    public static CubePos of(int x, int y, int z) {
        return new CubePos(x, y, z);
    }
}
