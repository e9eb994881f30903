package dev.mc3;

import dev.mc3.server.CubeTracker;
import dev.mc3.server.NearBench;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Mc3 implements ModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("mc3");

    @Override
    public void onInitialize() {
        // The tracker's tick is registered first, so a bench tick sees the cubes sent in the same server tick.
        CubeTracker.init();
        NearBench.init();
    }
}
