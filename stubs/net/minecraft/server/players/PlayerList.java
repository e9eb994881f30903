// Stand-in for Minecraft's PlayerList.
package net.minecraft.server.players;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    /**
     * Only attaches a listener and lists the player; Minecraft does much more.
     */
    public void placeNewPlayer(Connection connection, ServerPlayer player, CommonListenerCookie cookie) { player.connection = new ServerGamePacketListenerImpl(connection); players.add(player); }
    public void remove(ServerPlayer player) { players.remove(player); player.setRemoved(); }
    public List<ServerPlayer> getPlayers() { return players; }
}
