/*
 * Keeps one CubeSender per tracked player. At the end of each server tick it first drops the
 * senders whose player left or stopped taking cubes, then recomputes the view of each receiving
 * player in a cubic level and ticks that player's sender. setView diffs the old view against the
 * new one, removing cubes that left and adding cubes that entered.
 */
package dev.mc3.server;

import dev.mc3.api.Cubic;
import dev.mc3.net.Mc3Networking;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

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
        // Iterates a copy because entries are removed inside the loop; setView runs before the
        // removal so that it releases cubes through the existing sender instead of creating a
        // fresh one.
        for (ServerPlayer player : List.copyOf(SENDERS.keySet())) {
            if (players.contains(player) && Mc3Networking.receivesCubes(player)) continue;
            setView(player, null);
            SENDERS.remove(player);
        }
        for (ServerPlayer player : players) {
            if (!Mc3Networking.receivesCubes(player) || !Cubic.isCubic(player.level())) continue;
            setView(player, CubeTrackingView.of(player));
            sender(player).tick();
        }
    }

    static void onPlayerTeleported(ServerPlayer player) {
        // Clearing first forces a full reset even when the new view equals the old, a case setView
        // would otherwise skip: every cube is released or dropped, then added back as pending.
        setView(player, null);
        setView(player, CubeTrackingView.of(player));
    }

    private static void setView(ServerPlayer player, @Nullable CubeTrackingView view) {
        CubeTrackedPlayer tracked = (CubeTrackedPlayer) player;
        CubeTrackingView old = tracked.mc3$getCubeTrackingView();
        if (old != null && old.equals(view)) return;
        CubeSender sender = sender(player);
        if (old != null) old.forEach(pos -> { if (view == null || !view.contains(pos)) sender.remove(pos); });
        if (view != null) view.forEach(pos -> { if (old == null || !old.contains(pos)) sender.add(pos); });
        tracked.mc3$setCubeTrackingView(view);
    }
}
