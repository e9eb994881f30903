package dev.mc3.server;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.mc3.example.ExampleServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

final class NearBenchCommandTest {

    private static int run(String command, ServerLevel level) throws CommandSyntaxException {
        return TestHost.DISPATCHER.execute(command, new CommandSourceStack(level, new Vec3(0, 100, 0)));
    }

    @Test
    void walkRunEndsByDurationAfterSendingAndMoving() throws Exception {
        assertEquals(1, run("nearbench 1 20", TestHost.LEVEL));
        ServerPlayer player = TestHost.SERVER.getPlayerList().getPlayers().get(0);
        CubeSender sender = CubeTracker.sender(player);
        TestHost.await(TestHost::tick, () -> !NearBench.isActive());
        assertTrue(player.isRemoved());
        assertTrue(player.getX() > 10);
        assertTrue(sender.totalNearSent() > 0);
    }

    @Test
    void stillRunConvergesAndDumpsItsViewThenRestartsAndStops(@TempDir Path dir) throws Exception {
        Path dump = dir.resolve("dump");
        System.setProperty("mc3.nearbench.dump", dump.toString());
        run("nearbench 60 0", TestHost.LEVEL);
        TestHost.await(TestHost::tick, () -> Files.exists(dump));
        System.clearProperty("mc3.nearbench.dump");
        assertEquals(21 * 21 * 9, Files.readAllLines(dump).size());

        List<ServerPlayer> players = TestHost.SERVER.getPlayerList().getPlayers();
        ServerPlayer first = players.get(0);
        assertEquals(1, run("nearbench 60 0 5", TestHost.LEVEL));
        assertTrue(first.isRemoved());
        assertEquals(1, players.size());
        assertEquals(1, run("nearbench stop", TestHost.LEVEL));
        assertFalse(NearBench.isActive());
    }

    @Test
    void refusesBadArgumentsAPlainLevelAndStopWithoutARun() throws Exception {
        assertThrows(CommandSyntaxException.class, () -> run("nearbench 0 5", TestHost.LEVEL));
        assertThrows(CommandSyntaxException.class, () -> run("nearbench x 5", TestHost.LEVEL));
        assertEquals(0, run("nearbench 5 0", ExampleServer.level(TestHost.SERVER, false)));
        assertFalse(NearBench.isActive());
        assertEquals(0, run("nearbench stop", TestHost.LEVEL));
    }
}
