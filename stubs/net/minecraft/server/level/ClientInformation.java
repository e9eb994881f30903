// Stand-in for Minecraft's ClientInformation.
package net.minecraft.server.level;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.ChatVisiblity;
/**
 * Minecraft's record gives most of these components other names, so its accessors differ from this
 * stub's.
 */
public record ClientInformation(String language, int viewDistance, ChatVisiblity chat, boolean colors, int skin, HumanoidArm arm, boolean filter, boolean listed, ParticleStatus particles) {}
