// Stand-in for Minecraft's RandomState: the level's seed.
package net.minecraft.world.level.levelgen;
public record RandomState(long seed) {}
