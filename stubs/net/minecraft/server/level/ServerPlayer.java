// Stand-in for Minecraft's ServerPlayer; implements CubeTrackedPlayer as mc3's ServerPlayerMixin makes the real class do.
package net.minecraft.server.level;
import com.mojang.authlib.GameProfile;
import dev.mc3.server.CubeTrackedPlayer;
import dev.mc3.server.CubeTrackingView;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;
public class ServerPlayer implements CubeTrackedPlayer {
    public ServerGamePacketListenerImpl connection;
    private final ServerLevel level;
    private final GameProfile profile;
    private final ClientInformation clientInformation;
    private double x, y, z;
    private float yRot, xRot;
    private boolean removed, noGravity;
    private GameType gameMode;
    @Nullable private CubeTrackingView cubeTrackingView;
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
        this.level = level;
        this.profile = profile;
        this.clientInformation = clientInformation;
    }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void snapTo(double x, double y, double z) { setPos(x, y, z); }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public UUID getUUID() { return profile.getId(); }
    public boolean isRemoved() { return removed; }
    public void setRemoved() { removed = true; }
    public void setGameMode(GameType gameMode) { this.gameMode = gameMode; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }
    public ServerLevel level() { return level; }
    public ClientInformation clientInformation() { return clientInformation; }
    @Override @Nullable public CubeTrackingView mc3$getCubeTrackingView() { return cubeTrackingView; }
    @Override public void mc3$setCubeTrackingView(@Nullable CubeTrackingView view) { cubeTrackingView = view; }
}
