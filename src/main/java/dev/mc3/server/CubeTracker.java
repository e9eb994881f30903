package dev.mc3.server;

import dev.mc3.api.Cubic;
import dev.mc3.net.Mc3Networking;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Keeps each cube-receiving player's view and sender up to date, once a server tick. */
public final class CubeTracker {

    // per player object: every bench run's player has the same UUID
    private static final Map<ServerPlayer, CubeSender> SENDERS = new IdentityHashMap<>();

    private CubeTracker() {}

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(CubeTracker::tick);
    }

    static CubeSender sender(ServerPlayer player) {
        return SENDERS.computeIfAbsent(player, CubeSender::new);
    }

    private static void tick(MinecraftServer server) {
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        SENDERS.entrySet().removeIf(entry -> {
            if (players.contains(entry.getKey()) && Mc3Networking.receivesCubes(entry.getKey())) return false;
            entry.getValue().releaseAll();
            ((CubeTrackedPlayer) entry.getKey()).mc3$setCubeTrackingView(null);
            return true;
        });
        for (ServerPlayer player : players) {
            if (!Mc3Networking.receivesCubes(player) || !Cubic.isCubic(player.level())) continue;
            updateView(player);
            sender(player).tick();
        }
    }

    /** Releases the old view at once and builds the view at the new position. */
    static void onPlayerTeleported(ServerPlayer player) {
        sender(player).releaseAll();
        ((CubeTrackedPlayer) player).mc3$setCubeTrackingView(null);
        updateView(player);
    }

    private static void updateView(ServerPlayer player) {
        CubeTrackedPlayer tracked = (CubeTrackedPlayer) player;
        CubeTrackingView old = tracked.mc3$getCubeTrackingView();
        CubeTrackingView view = CubeTrackingView.of(player);
        if (view.equals(old)) return;
        CubeSender sender = sender(player);
        if (old != null) old.forEach(pos -> { if (!view.contains(pos)) sender.remove(pos); });
        view.forEach(pos -> { if (old == null || !old.contains(pos)) sender.add(pos); });
        tracked.mc3$setCubeTrackingView(view);
    }
}
