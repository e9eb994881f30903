// Stand-in for Minecraft's LevelHeightAccessor.
package net.minecraft.world.level;
public interface LevelHeightAccessor {
    int getMinY();
    int getHeight();
    static LevelHeightAccessor create(int minY, int height) { return new Range(minY, height); }
    record Range(int getMinY, int getHeight) implements LevelHeightAccessor {}
}
