package dev.mc3.server;

import static com.mojang.brigadier.arguments.DoubleArgumentType.doubleArg;
import static com.mojang.brigadier.arguments.DoubleArgumentType.getDouble;
import static com.mojang.brigadier.arguments.IntegerArgumentType.getInteger;
import static com.mojang.brigadier.arguments.IntegerArgumentType.integer;
import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

/** {@code nearbench <seconds> <speed> [<tpEverySeconds>]} starts a run where the source stands; {@code nearbench stop} ends it. */
public final class NearBenchCommand {

    private NearBenchCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(literal("nearbench")
            .then(literal("stop").executes(context -> stop(context.getSource())))
            .then(argument("seconds", integer(1)).then(argument("speed", doubleArg(0))
                .executes(context -> start(context, 0))
                .then(argument("tpEverySeconds", integer(0)).executes(context -> start(context, getInteger(context, "tpEverySeconds")))))));
    }

    private static int start(CommandContext<CommandSourceStack> context, int tpEverySeconds) {
        CommandSourceStack source = context.getSource();
        Vec3 at = source.getPosition();
        String error = NearBench.start(source.getLevel(), getInteger(context, "seconds"), getDouble(context, "speed"), tpEverySeconds, at.x, at.y, at.z);
        if (error != null) {
            source.sendFailure(Component.literal(error));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("nearbench started"), false);
        return 1;
    }

    private static int stop(CommandSourceStack source) {
        if (!NearBench.isActive()) {
            source.sendFailure(Component.literal("no nearbench run is active"));
            return 0;
        }
        NearBench.stop("command");
        return 1;
    }
}
