/*
 * Runs a load benchmark with one fake creative player whose outgoing packets go nowhere. start
 * builds the player on a BenchConnection, places it in the player list and stores a Run in the
 * static active field. tick then runs after every server tick: it acknowledges the player's chunk
 * batches, moves the player, refreshes chunk tracking, and logs both convergence and a
 * once-per-second sample. stop logs the totals and removes the player. While a run is active,
 * recordGenerated fingerprints every generated cube into a static map, and contentChecksum sums
 * those fingerprints over the player's view when an epoch converges.
 */
package dev.mc3.server;

import com.mojang.authlib.GameProfile;
import com.sun.management.OperatingSystemMXBean;

import dev.mc3.Mc3;
import dev.mc3.api.Cubic;
import dev.mc3.api.cube.CubePos;
import dev.mc3.net.Mc3Networking;
import dev.mc3.worldgen.LayeredChunkGenerator;

import io.netty.channel.ChannelFutureListener;

import java.io.IOException;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.network.Connection;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.PacketListener;
import net.minecraft.network.ProtocolInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ServerboundChunkBatchReceivedPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.ChatVisiblity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.jetbrains.annotations.Nullable;

/**
 * Synthetic load benchmark: a fake creative player walks along +X at a given speed, or jumps 100000 blocks
 * every N seconds, while its chunk batches are acknowledged on the server side.
 *
 * Throughput is logged once per second. After each teleport, the time until the cube pipeline is idle is
 * logged together with a content checksum over the player's view, to spot non-deterministic generation.
 */
public final class NearBench {

    /**
     * The single current run, or null when idle; start, stop and tick all read or replace it, so
     * at most one bench player exists at a time.
     */
    @Nullable
    private static Run active;

    private NearBench() {}

    public static void init() {
        // Hooked to the end of each server tick, so the bench step runs after that tick's normal
        // server work.
        ServerTickEvents.END_SERVER_TICK.register(NearBench::tick);
    }

    /**
     * Per-run state; after construction only tick mutates it.
     */
    private static final class Run {
        final ServerPlayer player;
        final ServerLevel level;
        final long startNanos = System.nanoTime();
        final long endNanos;
        final double speed;
        /**
         * Assumes 20 ticks per second, so 5 seconds becomes 100 ticks; a value of 0 disables
         * teleporting.
         */
        final int tpEveryTicks;
        final double startX, startZ;
        double x, z;
        final double y;
        long tick;
        long lastSampleNanos = System.nanoTime();
        /**
         * Sender total at the previous one-second sample, used to turn the running total into a
         * rate.
         */
        long lastSent;

        // convergence tracking: time from the last teleport until everything that was in range is on the wire
        long convergedTicks;     // consecutive ticks with nothing pending, nothing preparing and nothing generating
        /**
         * Time of the last walking step; walking uses it to derive the elapsed time between steps.
         */
        long lastMoveNanos = System.nanoTime();
        // set at each teleport, report the first time the pipeline is fully converged after it:
        long epochStartNanos = System.nanoTime(), epochStartSent;
        /**
         * CPU and GC baselines start at construction, so the first epoch is measured from the
         * start of the run.
         */
        long epochStartCpuNanos = processCpuNanos(), epochStartGcMillis = gcMillis();
        /**
         * Set once an epoch's convergence has been logged and cleared on teleport, so each epoch
         * reports exactly once.
         */
        boolean epochConverged;

        Run(ServerPlayer player, ServerLevel level, long seconds, double speed, int tpEverySeconds, double x, double y, double z) {
            this.player = player; this.level = level;
            // Converts seconds to a nanosecond deadline; for example, 60 seconds ends
            // 60_000_000_000 ns after now.
            this.endNanos = System.nanoTime() + seconds * 1_000_000_000L;
            this.speed = speed; this.tpEveryTicks = tpEverySeconds * 20;
            this.startX = this.x = x; this.startZ = this.z = z; this.y = y;
        }
    }

    /** @return null on success, otherwise an error message. */
    @Nullable
    static String start(ServerLevel level, int seconds, double speedBlocksPerSecond, int tpEverySeconds, double x, double y, double z) {
        // Returns an error message for non-cubic levels before any player is created.
        if (!Cubic.isCubic(level)) return "nearbench requires a cubic level";
        // Stopping the previous run removes its player first, so two bench players never coexist.
        if (active != null) stop("restart");
        MinecraftServer server = level.getServer();
        // The UUID is derived from a fixed name, so every run uses the same id for registration
        // and the profile.
        UUID id = UUID.nameUUIDFromBytes("mc3-nearbench".getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(id, "nearbench");
        ClientInformation info = new ClientInformation("en_us", 10, ChatVisiblity.FULL, true, 0, HumanoidArm.RIGHT, false, false, ParticleStatus.MINIMAL);
        ServerPlayer player = new ServerPlayer(server, level, profile, info);
        Mc3Networking.registerBenchPlayer(id);
        player.setPos(x, y, z);
        // The BenchConnection discards everything sent to it, so the server does all its send-side
        // work without network cost.
        server.getPlayerList().placeNewPlayer(new BenchConnection(), player, new CommonListenerCookie(profile, 0, info, false));
        player.setGameMode(GameType.CREATIVE);
        player.setNoGravity(true);
        player.snapTo(x, y, z);
        // Tells the chunk source where the player is, so tracking starts at the start point.
        level.getChunkSource().move(player);
        active = new Run(player, level, seconds, speedBlocksPerSecond, tpEverySeconds, x, y, z);
        Mc3.LOGGER.info("MC3-NEARBENCH-START seconds={} speed={} tpEvery={}s at {},{},{}", seconds, speedBlocksPerSecond, tpEverySeconds, x, y, z);
        return null;
    }

    static void stop(String reason) {
        Run run = active;
        // active is cleared before the null check, so a second stop call returns quietly.
        active = null;
        if (run == null) return;
        var sender = CubeTracker.sender(run.player);
        double seconds = (System.nanoTime() - run.startNanos) / 1e9;
        // Average rate is total sent over wall time; for example, 12000 cubes over 60.0 s gives
        // 200 cubes/s.
        Mc3.LOGGER.info(String.format(Locale.ROOT, "MC3-NEARBENCH-DONE reason=%s elapsed=%.1fs sent=%d avg=%.0f cubes/s", reason, seconds, sender.totalNearSent(), sender.totalNearSent() / seconds));
        Mc3Networking.unregisterBenchPlayer(run.player.getUUID());
        run.level.getServer().getPlayerList().remove(run.player);
    }

    static boolean isActive() {
        return active != null;
    }

    // determinism fingerprints per generated cube position
    private static final ConcurrentHashMap<CubePos, long[]> GENERATED = new ConcurrentHashMap<>();
    /**
     * Counts regenerated positions whose fingerprint differs from the previous one at that
     * position.
     */
    private static final AtomicLong MISMATCHES = new AtomicLong();
    /**
     * Counts positions that were fingerprinted more than once.
     */
    private static final AtomicLong REGENERATIONS = new AtomicLong();

    /** Records a fingerprint of a generated cube while a bench run is active. */
    static void recordGenerated(LayeredChunkGenerator.GeneratedFullCube cube) {
        // Fingerprints are only collected while a run is active.
        if (active == null) return;
        // Polynomial hash over each block id in y, z, x order; because the hash is
        // order-sensitive, a moved block changes it.
        long states = 1125899906842597L;
        LevelChunkSection section = cube.section(); // all 4096 block states
        for (int y = 0; y < 16; y++)
            for (int z = 0; z < 16; z++)
                for (int x = 0; x < 16; x++)
                    states = states * 31 + Block.getId(section.getBlockState(x, y, z));
        // A missing light array hashes as 0.
        long sky = cube.skyLight() == null ? 0 : Arrays.hashCode(cube.skyLight());
        long block = cube.blockLight() == null ? 0 : Arrays.hashCode(cube.blockLight());
        // Only the counts of block entities, block ticks and fluid ticks enter this part, not
        // their contents.
        long entities = cube.blockEntities().size() * 31L + cube.blockTicks().size() * 17L + cube.fluidTicks().size();
        long[] fingerprint = {states, sky, block, entities};
        // put replaces the stored fingerprint, so each comparison is against the most recent
        // generation of that position.
        long[] previous = GENERATED.put(cube.position(), fingerprint);
        if (previous != null) {
            REGENERATIONS.incrementAndGet();
            // block light is left out of the mismatch check
            if (previous[0] != states || previous[1] != sky || previous[3] != entities) MISMATCHES.incrementAndGet();
        }
    }

    /** order-independent checksum (sum of mixed fingerprints) over the player's view. */
    private static String contentChecksum(Run run, @Nullable LevelCubeRepository repository) {
        var view = ((CubeTrackedPlayer) run.player).mc3$getCubeTrackingView();
        if (view == null) return "no-view";
        // Accumulators by index: states, sky, block, entities, present count, missing count.
        long[] acc = new long[6]; // {states, sky, block, entities, present, missing}
        // When this property is set, one line per fingerprinted cube in view (position plus state
        // and sky hashes in hex) is written to that path.
        String dumpPath = System.getProperty("mc3.nearbench.dump");
        StringBuilder dump = dumpPath == null ? null : new StringBuilder();
        view.forEach(pos -> {
            long[] f = GENERATED.get(pos);
            // A view position with no recorded fingerprint counts as missing and adds nothing to
            // the sums.
            if (f == null) { acc[5]++; return; }
            // Mixing each fingerprint with its position makes the same content at different
            // positions contribute differently. Because the result is a wrapping long sum, the
            // traversal order of the view does not change it.
            long mix = pos.hashCode() * 0x9E3779B97F4A7C15L;
            acc[0] += (f[0] ^ mix) * 0xC2B2AE3D27D4EB4FL;
            acc[1] += (f[1] ^ mix) * 0xC2B2AE3D27D4EB4FL;
            acc[2] += (f[2] ^ mix) * 0xC2B2AE3D27D4EB4FL;
            acc[3] += (f[3] ^ mix) * 0xC2B2AE3D27D4EB4FL;
            acc[4]++;
            if (dump != null) {
                dump.append(pos.x()).append(' ').append(pos.y()).append(' ').append(pos.z()).append(' ').append(Long.toHexString(f[0])).append(' ').append(Long.toHexString(f[1])).append('\n');
            }
        });
        if (dump != null) {
            // A failed dump write is only logged; the checksum is still returned.
            try { Files.writeString(Path.of(dumpPath), dump); } catch (IOException failure) { Mc3.LOGGER.warn("nearbench dump failed", failure); }
        }
        return String.format(Locale.ROOT, "states=%016x sky=%016x blk=%016x ent=%016x n=%d missing=%d regen=%d mismatch=%d", acc[0], acc[1], acc[2], acc[3], acc[4], acc[5], REGENERATIONS.get(), MISMATCHES.get());
    }

    private static long processCpuNanos() {
        // Casts to the com.sun.management variant to read process CPU time in nanoseconds.
        return ((OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getProcessCpuTime();
    }

    private static long gcMillis() {
        long total = 0;
        for (GarbageCollectorMXBean bean : ManagementFactory.getGarbageCollectorMXBeans()) {
            // getCollectionTime returns -1 when undefined; clamping keeps such collectors from
            // lowering the total.
            total += Math.max(0, bean.getCollectionTime());
        }
        return total;
    }

    private static void tick(MinecraftServer server) {
        Run run = active;
        if (run == null) return;
        ServerPlayer player = run.player;
        // If the player was removed by other means, the run is dropped silently without a DONE log
        // or unregistering.
        if (player.isRemoved() || !server.getPlayerList().getPlayers().contains(player)) {
            active = null;
            return;
        }
        run.tick++;
        PlayerChunkSenderAccess access = (PlayerChunkSenderAccess) player.connection.chunkSender;
        // Acknowledges outstanding batches with a desired rate of 250, so sending is never
        // throttled by a client. The 64 guard bounds the loop if the count does not drop.
        for (int guard = 0; guard < 64 && access.mc3$getUnacknowledgedBatches() > 0; guard++)
            player.connection.handleChunkBatchReceived(new ServerboundChunkBatchReceivedPacket(250.0f));
        // move: either teleport far away every N seconds or walk in a fixed direction
        boolean teleported = false;
        // Teleporting takes precedence over walking on the same tick. tick is incremented first,
        // so the first teleport lands on tick tpEveryTicks, not tick 0.
        if (run.tpEveryTicks > 0 && run.tick % run.tpEveryTicks == 0) {
            // Jumps 100000 blocks along X only; Y and Z stay fixed.
            run.x += 100_000;
            player.snapTo(run.x, run.y, run.z);
            CubeTracker.onPlayerTeleported(player);
            teleported = true;
        } else if (run.speed > 0) {
            long now = System.nanoTime();
            // The step is capped at 0.1 s so a long stall cannot cause a big jump; for example,
            // speed 20 with dt 0.05 moves 1 block.
            double dt = Math.min(0.1, (now - run.lastMoveNanos) / 1e9);
            run.lastMoveNanos = now;
            run.x += run.speed * dt;
            player.snapTo(run.x, run.y, run.z);
        }
        // Runs every tick, moved or not, so chunk tracking follows the current position.
        run.level.getChunkSource().move(player);
        if (teleported) {
            // Baselines are reset after the teleport and move, so the epoch time counts from the
            // jump.
            run.epochStartNanos = System.nanoTime();
            run.epochStartSent = CubeTracker.sender(player).totalNearSent();
            run.epochStartCpuNanos = processCpuNanos();
            run.epochStartGcMillis = gcMillis();
            run.epochConverged = false;
            run.convergedTicks = 0;
        }
        var sender = CubeTracker.sender(player);
        var repository = LevelCubeRepository.getIfPresentOrNull(run.level);
        CubeSender.SenderSnapshot snap = sender.debugSnapshot();
        // converged = nothing pending, nothing preparing, nothing generating and no queued generation
        boolean idle = snap.pending() == 0 && snap.preparing() == 0
            && (repository == null || repository.activeGenerationCount() == 0 && repository.queuedGenerationCount() == 0);
        // Any busy tick resets the count; convergence needs 10 consecutive idle ticks after tick
        // 40.
        run.convergedTicks = (idle && run.tick > 40) ? run.convergedTicks + 1 : 0; // 40 tick warmup so the first quiet ticks after start don't count as converged
        if (!run.epochConverged && run.convergedTicks >= 10) {
            run.epochConverged = true;
            double secs = (System.nanoTime() - run.epochStartNanos) / 1e9;
            long sent = sender.totalNearSent() - run.epochStartSent;
            double cpuSeconds = (processCpuNanos() - run.epochStartCpuNanos) / 1e9;
            String checksum = contentChecksum(run, repository);
            // The Math.max guards avoid dividing by zero. For example, 2000 cubes in 4.0 s using
            // 6.0 s of CPU logs 500 cubes/s, 3.00 ms/cube and 1.5 cores.
            Mc3.LOGGER.info(String.format(Locale.ROOT, "MC3-NEARBENCH-CONVERGED[" + checksum + "] after %.1fs: %d cubes sent = %.0f cubes/s; process CPU %.1f s = %.2f ms/cube (%.1f cores avg); GC %d ms", secs, sent, sent / Math.max(secs, 0.001), cpuSeconds, cpuSeconds * 1000 / Math.max(sent, 1), cpuSeconds / Math.max(secs, 0.001), gcMillis() - run.epochStartGcMillis));
        }
        long now = System.nanoTime();
        // The rate uses the actual elapsed time, which is at least one second, rather than
        // assuming exactly one.
        if (now - run.lastSampleNanos >= 1_000_000_000L) {
            double dt = (now - run.lastSampleNanos) / 1e9;
            long total = sender.totalNearSent();
            Runtime rt = Runtime.getRuntime();
            // Repository figures log as -1 when the level has no repository; heap use is shifted
            // by 20 to give MB.
            Mc3.LOGGER.info(String.format(Locale.ROOT, "MC3-NEARBENCH t=%.0f sent=%d rate=%.0f cubes/s pending=%d preparing=%d unacked=%d genActive=%d genQueued=%d allocated=%d referenced=%d heapMB=%d x=%.0f", (now - run.startNanos) / 1e9, total, (total - run.lastSent) / dt,
                snap.pending(), snap.preparing(), snap.unacknowledgedBatches(), repository == null ? -1 : repository.activeGenerationCount(), repository == null ? -1 : repository.queuedGenerationCount(), repository == null ? -1 : repository.allocatedCubeCount(), repository == null ? -1 : repository.referencedCubeCount(), (rt.totalMemory() - rt.freeMemory()) >> 20, run.x));
            run.lastSent = total;
            run.lastSampleNanos = now;
        }
        // The deadline is checked last, so the final tick still logs before stopping.
        if (now >= run.endNanos) stop("duration");
    }

    /**
     * Connection that never touches a socket or Netty pipeline and drops all outgoing packets.
     */
    private static final class BenchConnection extends Connection {
        BenchConnection() {
            // The flow argument is SERVERBOUND, the server side of a player connection.
            super(PacketFlow.SERVERBOUND);
        }

        /**
         * Protocol setup is ignored because no pipeline exists to configure.
         */
        @Override
        public <T extends PacketListener> void setupInboundProtocol(ProtocolInfo<T> info, T listener) {
        }

        @Override
        public void setupOutboundProtocol(ProtocolInfo<?> info) {
        }

        /**
         * Each send overload drops the packet and never calls the listener.
         */
        @Override
        public void send(Packet<?> packet) {
        }

        @Override
        public void send(Packet<?> packet, ChannelFutureListener listener) {
        }

        @Override
        public void send(Packet<?> packet, ChannelFutureListener listener, boolean flush) {
        }

        @Override
        public void flushChannel() {
        }

        /**
         * Does nothing, so nothing is read or processed from the connection.
         */
        @Override
        public void tick() {
        }

        @Override
        public boolean isMemoryConnection() {
            // Reports a memory connection rather than a network one.
            return true;
        }

        @Override
        public boolean isConnected() {
            // Always reports connected, whatever the disconnect calls before it.
            return true;
        }

        @Override
        public SocketAddress getRemoteAddress() {
            // A loopback address with port 0 for callers that need a remote address.
            return new InetSocketAddress("127.0.0.1", 0);
        }

        @Override
        public void disconnect(Component reason) {
        }

        @Override
        public void disconnect(DisconnectionDetails details) {
        }

        @Override
        public void handleDisconnection() {
        }
    }
}
