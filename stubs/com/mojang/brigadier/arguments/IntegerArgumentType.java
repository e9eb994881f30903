// Stand-in for brigadier's IntegerArgumentType.
package com.mojang.brigadier.arguments;
import com.mojang.brigadier.context.CommandContext;
public final class IntegerArgumentType {
    /**
     * Brigadier also offers no-argument and min-max overloads; this stub has only the minimum one.
     */
    public static ArgumentType<Integer> integer(int minimum) { return ArgumentType.atLeast(minimum, Integer::valueOf); }
    public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, Integer.class); }
}
