package dev.mc3.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import dev.mc3.Mc3;
import dev.mc3.net.Mc3Networking;
import dev.mc3.worldgen.LayeredChunkGenerator;

import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.ChatVisiblity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;

/** The host as the example server builds it; the mod is initialised once, as the game does. */
final class TestHost {

    static final MinecraftServer SERVER = new MinecraftServer();
    static final ServerLevel LEVEL = new ServerLevel(SERVER, new LayeredChunkGenerator(List.of(new LayeredChunkGenerator.Layer(new NoiseBasedChunkGenerator(), -64, 384, Blocks.STONE.defaultBlockState())), 0), 1);
    static final CommandDispatcher<CommandSourceStack> DISPATCHER = new CommandDispatcher<>();

    static {
        new Mc3().onInitialize();
        CommandRegistrationCallback.EVENT.invoker().register(DISPATCHER, null, Commands.CommandSelection.DEDICATED);
    }

    /** A player with view distance 10 that takes cube data, joined at x, y, z. */
    static ServerPlayer join(Connection connection, double x, double y, double z) {
        ClientInformation info = new ClientInformation("en_us", 10, ChatVisiblity.FULL, true, 0, HumanoidArm.RIGHT, false, false, ParticleStatus.MINIMAL);
        GameProfile profile = new GameProfile(UUID.randomUUID(), "test");
        ServerPlayer player = new ServerPlayer(SERVER, LEVEL, profile, info);
        player.setPos(x, y, z);
        SERVER.getPlayerList().placeNewPlayer(connection, player, new CommonListenerCookie(profile, 0, info, false));
        Mc3Networking.registerBenchPlayer(profile.getId());
        return player;
    }

    /** Ticks the server until done holds. */
    static void tickUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 60_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue(System.nanoTime() < end, "timed out");
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(SERVER);
            Thread.sleep(1);
        }
    }
}
