/*
 * Tracks by UUID which players take cube batches, and sends a player a list of cubes as one
 * CubeBatchPacket on its connection. Because membership is by UUID, separate player objects with
 * the same UUID share it.
 */
package dev.mc3.net;

import dev.mc3.worldgen.LayeredChunkGenerator.GeneratedFullCube;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public final class Mc3Networking {

    // no client handshake yet: registration makes a player take cubes
    private static final Set<UUID> CUBE_RECEIVERS = ConcurrentHashMap.newKeySet();

    private Mc3Networking() {}

    public record CubeBatchPacket(List<GeneratedFullCube> cubes) implements Packet<PacketListener> {}

    public static void registerBenchPlayer(UUID id) {
        CUBE_RECEIVERS.add(id);
    }

    public static void unregisterBenchPlayer(UUID id) {
        CUBE_RECEIVERS.remove(id);
    }

    public static boolean receivesCubes(ServerPlayer player) {
        return CUBE_RECEIVERS.contains(player.getUUID());
    }

    public static void sendCubes(ServerPlayer player, List<GeneratedFullCube> cubes) {
        // Sends without checking receivesCubes; CubeTracker only ticks the senders of registered
        // players.
        player.connection.send(new CubeBatchPacket(cubes));
    }
}
