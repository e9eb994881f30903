/*
 * Mod entry point: registers the cube tracker's and the bench's tick work, then the nearbench
 * command, on Fabric events.
 */
package dev.mc3;

import dev.mc3.server.CubeTracker;
import dev.mc3.server.NearBench;
import dev.mc3.server.NearBenchCommand;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Mc3 implements ModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("mc3");

    @Override
    public void onInitialize() {
        // first: a bench tick then sees what this server tick sent
        CubeTracker.init();
        NearBench.init();
        // The lambda ignores context and selection, so nearbench is added under every command
        // selection.
        CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) -> NearBenchCommand.register(dispatcher));
    }
}
