// Stand-in for brigadier's DoubleArgumentType.
package com.mojang.brigadier.arguments;
import com.mojang.brigadier.context.CommandContext;
public final class DoubleArgumentType {
    /**
     * Brigadier also offers no-argument and min-max overloads; this stub has only the minimum one.
     */
    public static ArgumentType<Double> doubleArg(double minimum) { return ArgumentType.atLeast(minimum, Double::valueOf); }
    public static double getDouble(CommandContext<?> context, String name) { return context.getArgument(name, Double.class); }
}
