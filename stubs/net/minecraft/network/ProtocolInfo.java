// Stand-in for Minecraft's ProtocolInfo.
package net.minecraft.network;
public interface ProtocolInfo<T extends PacketListener> {}
