/*
 * Registers nearbench in two forms, stop and seconds speed with an optional tpEverySeconds, and
 * hands both to NearBench. Brigadier requires seconds of at least 1, speed of at least 0 and
 * tpEverySeconds of at least 0, throwing a syntax error before any handler runs. An omitted
 * tpEverySeconds is passed as 0. Handlers return 1 on success, and 0 after sending a failure
 * message.
 */
package dev.mc3.server;

import static com.mojang.brigadier.arguments.DoubleArgumentType.doubleArg;
import static com.mojang.brigadier.arguments.DoubleArgumentType.getDouble;
import static com.mojang.brigadier.arguments.IntegerArgumentType.getInteger;
import static com.mojang.brigadier.arguments.IntegerArgumentType.integer;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public final class NearBenchCommand {

    private NearBenchCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(LiteralArgumentBuilder.<CommandSourceStack>literal("nearbench")
            .then(LiteralArgumentBuilder.<CommandSourceStack>literal("stop").executes(context -> stop(context.getSource())))
            .then(RequiredArgumentBuilder.<CommandSourceStack, Integer>argument("seconds", integer(1)).then(RequiredArgumentBuilder.<CommandSourceStack, Double>argument("speed", doubleArg(0))
                .executes(context -> start(context, 0))
                .then(RequiredArgumentBuilder.<CommandSourceStack, Integer>argument("tpEverySeconds", integer(0)).executes(context -> start(context, getInteger(context, "tpEverySeconds")))))));
    }

    private static int start(CommandContext<CommandSourceStack> context, int tpEverySeconds) {
        CommandSourceStack source = context.getSource();
        Vec3 at = source.getPosition();
        // The run starts at the command source's level and position; NearBench.start returns an
        // error message, or null once the run has started.
        String error = NearBench.start(source.getLevel(), getInteger(context, "seconds"), getDouble(context, "speed"), tpEverySeconds, at.x, at.y, at.z);
        if (error != null) return fail(source, error);
        source.sendSuccess(() -> Component.literal("nearbench started"), false);
        return 1;
    }

    private static int stop(CommandSourceStack source) {
        // Without an active run the reply is a failure, not a silent success.
        if (!NearBench.isActive()) return fail(source, "no nearbench run is active");
        NearBench.stop("command");
        return 1;
    }

    private static int fail(CommandSourceStack source, String message) {
        source.sendFailure(Component.literal(message));
        return 0;
    }
}
