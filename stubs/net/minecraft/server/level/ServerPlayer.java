// Stand-in for Minecraft's ServerPlayer, with the interface that mc3's mixin adds.
package net.minecraft.server.level;
import com.mojang.authlib.GameProfile;
import dev.mc3.server.CubeTrackedPlayer;
import dev.mc3.server.CubeTrackingView;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
public class ServerPlayer implements CubeTrackedPlayer {
    public ServerGamePacketListenerImpl connection;
    private final ServerLevel level;
    private final GameProfile profile;
    private final ClientInformation clientInformation;
    private double x, y, z;
    private float yRot;
    private boolean removed;
    private CubeTrackingView cubeTrackingView;
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) { this.level = level; this.profile = profile; this.clientInformation = clientInformation; }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void snapTo(double x, double y, double z) { setPos(x, y, z); }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public UUID getUUID() { return profile.getId(); }
    public boolean isRemoved() { return removed; }
    public void setRemoved() { removed = true; }
    /**
     * Both setters do nothing here; Minecraft changes the player's game mode and gravity.
     */
    public void setGameMode(GameType gameMode) {}
    public void setNoGravity(boolean noGravity) {}
    /**
     * Pitch is ignored and yRot is never set here, so this always gives (0, 0, 1).
     */
    public Vec3 getLookAngle() { return new Vec3(-Math.sin(Math.toRadians(yRot)), 0, Math.cos(Math.toRadians(yRot))); }
    public ServerLevel level() { return level; }
    public ClientInformation clientInformation() { return clientInformation; }
    @Override public CubeTrackingView mc3$getCubeTrackingView() { return cubeTrackingView; }
    @Override public void mc3$setCubeTrackingView(CubeTrackingView view) { cubeTrackingView = view; }
}
