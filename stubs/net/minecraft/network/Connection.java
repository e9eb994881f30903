// Stand-in for Minecraft's Connection.
package net.minecraft.network;
import io.netty.channel.ChannelFutureListener;
import java.net.SocketAddress;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
public abstract class Connection {
    protected Connection(PacketFlow receiving) {}
    /**
     * Every method with a body here does nothing; Minecraft's Connection sets protocols and writes
     * packets to its channel.
     */
    public <T extends PacketListener> void setupInboundProtocol(ProtocolInfo<T> info, T listener) {}
    public void setupOutboundProtocol(ProtocolInfo<?> info) {}
    public void send(Packet<?> packet) {}
    public void send(Packet<?> packet, ChannelFutureListener listener) {}
    public void send(Packet<?> packet, ChannelFutureListener listener, boolean flush) {}
    public void flushChannel() {}
    public void tick() {}
    public abstract boolean isMemoryConnection();
    public abstract boolean isConnected();
    public abstract SocketAddress getRemoteAddress();
    public void disconnect(Component reason) {}
    public void disconnect(DisconnectionDetails details) {}
    public void handleDisconnection() {}
}
