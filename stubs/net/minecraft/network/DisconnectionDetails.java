// Stand-in for Minecraft's DisconnectionDetails.
package net.minecraft.network;
public final class DisconnectionDetails {}
