package dev.mc3.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mc3.Mc3;
import dev.mc3.worldgen.LayeredChunkGenerator;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;

// the mod is initialised once, as in the game
final class TestHost {

    static final MinecraftServer SERVER = new MinecraftServer();
    static final ServerLevel LEVEL = new ServerLevel(SERVER, new LayeredChunkGenerator(List.of(new LayeredChunkGenerator.Layer(new NoiseBasedChunkGenerator(), -64, 384, Blocks.STONE.defaultBlockState())), 0), 1);

    static {
        new Mc3().onInitialize();
    }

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
