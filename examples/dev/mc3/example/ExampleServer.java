/*
 * Runs a small host loop for the mod: it builds one level, registers commands through the mod's
 * initializer, then ticks every 50 ms. A daemon thread reads console lines into a queue, and each
 * tick first drains that queue, so every command runs on the tick thread between ticks. It then
 * fires the end-of-tick event that drives the mod's per-tick work. The tests reuse level and load
 * to build the same setup.
 */
package dev.mc3.example;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.mc3.Mc3;
import dev.mc3.worldgen.LayeredChunkGenerator;

import java.util.List;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.phys.Vec3;

/** The host's part: one level, mc3, 20 ticks a second, console lines run on the tick thread. */
public final class ExampleServer {

    public static ServerLevel level(MinecraftServer server, boolean cubic) {
        NoiseBasedChunkGenerator noise = new NoiseBasedChunkGenerator();
        // With cubic set, the noise generator becomes the single layer of a LayeredChunkGenerator
        // over blocks -64 to 319, which is what makes Cubic.isCubic true; otherwise the bare noise
        // generator is used.
        return new ServerLevel(server, cubic ? new LayeredChunkGenerator(List.of(new LayeredChunkGenerator.Layer(noise, -64, 384, Blocks.STONE.defaultBlockState())), 0) : noise, 1);
    }

    public static CommandDispatcher<CommandSourceStack> load() {
        new Mc3().onInitialize();
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        // The initializer only registers a callback, so this invocation is what adds nearbench to
        // the dispatcher; invoking it before onInitialize would leave nearbench out.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, Commands.CommandSelection.DEDICATED);
        return dispatcher;
    }

    public static void main(String[] args) throws InterruptedException {
        MinecraftServer server = new MinecraftServer();
        CommandSourceStack source = new CommandSourceStack(level(server, !List.of(args).contains("noise")), new Vec3(0, 100, 0)); // above the terrain
        CommandDispatcher<CommandSourceStack> dispatcher = load();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            for (Scanner in = new Scanner(System.in); in.hasNextLine(); ) lines.add(in.nextLine().trim());
        });
        // Daemon, so the reader blocked on input does not keep the JVM alive after stop returns
        // from main.
        console.setDaemon(true);
        console.start();
        for (long next = System.nanoTime(); ; next += 50_000_000L) {
            for (String line; (line = lines.poll()) != null; ) {
                if (line.equals("stop")) return;
                try {
                    if (!line.isEmpty()) dispatcher.execute(line, source);
                } catch (CommandSyntaxException e) {
                    System.out.println(e.getMessage());
                }
            }
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            // Sleeps until next plus 50 ms, the start of the following tick; after an overrun the
            // wait is zero and next keeps advancing, so ticks run back to back until the schedule
            // catches up.
            Thread.sleep(Math.max(0, (next + 50_000_000L - System.nanoTime()) / 1_000_000L));
        }
    }
}
