package dev.mc3.server;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.brigadier.CommandDispatcher;

import dev.mc3.example.ExampleServer;

import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/** The example server's host, loaded once. */
final class TestHost {

    static final MinecraftServer SERVER = new MinecraftServer();
    static final ServerLevel LEVEL = ExampleServer.level(SERVER, true);
    static final CommandDispatcher<CommandSourceStack> DISPATCHER = ExampleServer.load();

    static void tick() {
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(SERVER);
    }

    static void await(Runnable step, BooleanSupplier done) throws InterruptedException {
        for (long end = System.nanoTime() + 60_000_000_000L; !done.getAsBoolean(); Thread.sleep(1)) {
            assertTrue(System.nanoTime() < end);
            step.run();
        }
    }
}
