/*
 * End-to-end tests of the cube pipeline on a shared server, cubic level and dispatcher built
 * through ExampleServer. Commands run from block (0, 100, 0), and server ticks are simulated by
 * firing the end-of-tick event. await polls a step until a condition holds or 60 seconds pass.
 * Because this state is static and shared, each test ends its bench run before returning.
 */
package dev.mc3.server;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.mc3.api.cube.CubePos;
import dev.mc3.example.ExampleServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.ToIntFunction;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

final class CubePipelineTest {

    private static final MinecraftServer SERVER = new MinecraftServer();
    private static final ServerLevel LEVEL = ExampleServer.level(SERVER, true);
    private static final CommandDispatcher<CommandSourceStack> DISPATCHER = ExampleServer.load();
    private static final List<ServerPlayer> PLAYERS = SERVER.getPlayerList().getPlayers();

    private static int run(String command, ServerLevel level) throws CommandSyntaxException {
        return DISPATCHER.execute(command, new CommandSourceStack(level, new Vec3(0, 100, 0)));
    }

    private static void tick() {
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(SERVER);
    }

    private static void await(Runnable step, BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each step, with 1 ms between steps; 60_000_000_000 ns is
        // the 60 second limit.
        for (long end = System.nanoTime() + 60_000_000_000L; !done.getAsBoolean(); Thread.sleep(1)) {
            assertTrue(System.nanoTime() < end);
            step.run();
        }
    }

    @Test
    void benchPlayerGetsEachCubeOfItsViewOnceAsAcknowledgedThenDumpsItAndFreesItOnLeaving(@TempDir Path dir) throws Exception {
        Path dump = dir.resolve("dump");
        // Set before the run starts; the test later expects this file to hold one line per view
        // cube.
        System.setProperty("mc3.nearbench.dump", dump.toString());
        run("nearbench 60 0", LEVEL);
        ServerPlayer player = PLAYERS.get(0);
        CubeSender sender = CubeTracker.sender(player);
        LevelCubeRepository repository = LevelCubeRepository.getIfPresentOrNull(LEVEL);
        // the sender alone, unacknowledged: sending stops at the batch maximum
        CubeTracker.onPlayerTeleported(player);
        // Driving only the sender, without server ticks, lets the count reach 4 while cubes still
        // wait in preparing and every generation has finished, so the next tick's room is zero.
        await(sender::tick, () -> sender.debugSnapshot().unacknowledgedBatches() == CubeSender.MAX_UNACKNOWLEDGED_BATCHES
            && sender.debugSnapshot().preparing() > 0 && repository.activeGenerationCount() + repository.queuedGenerationCount() == 0);
        long sent = sender.totalNearSent();
        sender.tick();
        // A full window sends nothing, even with finished cubes on hand.
        assertEquals(sent, sender.totalNearSent());

        // A horizontal radius of 10 gives 21 × 21 columns of 9 cubes, 3969 in all.
        int view = 21 * 21 * (2 * CubeTrackingView.VERTICAL_RADIUS + 1);
        await(CubePipelineTest::tick, () -> Files.exists(dump));
        System.clearProperty("mc3.nearbench.dump");
        // Each view cube was sent exactly once and is still held, finished, by the repository.
        assertEquals(view, sender.totalNearSent());
        assertEquals(view, repository.allocatedCubeCount());
        assertEquals(view, Files.readAllLines(dump).size());

        NearBench.stop("test");
        // One server tick after the stop must leave the repository holding nothing.
        tick();
        assertEquals(0, repository.referencedCubeCount());
        assertEquals(0, repository.allocatedCubeCount());
    }

    @Test
    void senderAsksForTheVisibleSurfaceFirstOnlyFromAboveIt() throws Exception {
        run("nearbench 60 0", LEVEL);
        ServerPlayer player = PLAYERS.get(0);
        CubeTracker.onPlayerTeleported(player);
        // Block y 100 lies in cube 100 >> 4 = 6, so the camera is the cube of the command
        // position.
        CubePos camera = CubePos.of(0, 6, 0);
        Vec3 look = player.getLookAngle();
        VisibleSurface surface = VisibleSurface.of(LEVEL);
        List<CubePos> order = CubeTracker.sender(player).order(), shell = surface.surfaceShell(camera, look, 10);
        // The shell fills the front of the order, in any order within itself; the rest follow by
        // class, then by distance.
        assertEquals(Set.copyOf(shell), Set.copyOf(order.subList(0, shell.size())));
        assertRanked(order.subList(shell.size(), order.size()), 6, pos -> surface.classify(pos, camera, look));
        // below the surface band
        player.snapTo(0, -100, 0);
        CubeTracker.onPlayerTeleported(player);
        // With the camera in cube -7 (-100 / 16 = -6.25, floored), no surface rank applies and the
        // order is by distance alone.
        assertRanked(CubeTracker.sender(player).order(), -7, pos -> 0);
        NearBench.stop("test");
    }

    /** By rank, then nearest to the camera at (0, cameraY, 0) first. */
    private static void assertRanked(List<CubePos> order, int cameraY, ToIntFunction<CubePos> rank) {
        // Rank weighs 100000, while squared distances in the view stay at or below 10² + 4² + 10²
        // = 216, so rank dominates and distance orders cubes within a rank; the sorted keys must
        // equal the given ones.
        List<Long> keys = order.stream().map(pos -> rank.applyAsInt(pos) * 100_000L + pos.x() * pos.x() + (pos.y() - cameraY) * (pos.y() - cameraY) + pos.z() * pos.z()).toList();
        assertEquals(keys.stream().sorted().toList(), keys);
    }

    @Test
    void walkRunEndsByDurationAfterSendingAndMoving() throws Exception {
        // One second at speed 20; a result of 1 means the run started.
        assertEquals(1, run("nearbench 1 20", LEVEL));
        ServerPlayer player = PLAYERS.get(0);
        CubeSender sender = CubeTracker.sender(player);
        await(CubePipelineTest::tick, () -> !NearBench.isActive());
        assertTrue(player.isRemoved());
        assertTrue(player.getX() > 10);
        assertTrue(sender.totalNearSent() > 0);
    }

    @Test
    void restartKeepsOneBenchPlayerAndStopEndsTheRun() throws Exception {
        run("nearbench 60 0", LEVEL);
        ServerPlayer first = PLAYERS.get(0);
        // Starting again while a run is active replaces the bench player rather than adding a
        // second one.
        assertEquals(1, run("nearbench 60 0 5", LEVEL));
        assertTrue(first.isRemoved());
        assertEquals(1, PLAYERS.size());
        assertEquals(1, run("nearbench stop", LEVEL));
        assertFalse(NearBench.isActive());
    }

    @Test
    void refusesBadArgumentsAPlainLevelAndStopWithoutARun() throws Exception {
        // 0 is below the minimum of 1 and x is not an integer, so Brigadier throws before
        // NearBench sees either.
        assertThrows(CommandSyntaxException.class, () -> run("nearbench 0 5", LEVEL));
        assertThrows(CommandSyntaxException.class, () -> run("nearbench x 5", LEVEL));
        // The noise-only level is not cubic; the command refuses it with 0 and no run begins.
        assertEquals(0, run("nearbench 5 0", ExampleServer.level(SERVER, false)));
        assertFalse(NearBench.isActive());
        assertEquals(0, run("nearbench stop", LEVEL));
    }
}
