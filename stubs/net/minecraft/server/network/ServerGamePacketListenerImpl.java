// Stand-in for Minecraft's ServerGamePacketListenerImpl.
package net.minecraft.server.network;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundChunkBatchReceivedPacket;
import net.minecraft.server.level.PlayerChunkSender;
public class ServerGamePacketListenerImpl {
    public final PlayerChunkSender chunkSender = new PlayerChunkSender();
    private final Connection connection;
    public ServerGamePacketListenerImpl(Connection connection) { this.connection = connection; }
    public void send(Packet<?> packet) { connection.send(packet); }
    /**
     * Minecraft first makes sure this runs on the server thread; this stub passes the packet
     * straight to the chunk sender.
     */
    public void handleChunkBatchReceived(ServerboundChunkBatchReceivedPacket packet) { chunkSender.onChunkBatchReceivedByClient(packet.desiredChunksPerTick()); }
}
