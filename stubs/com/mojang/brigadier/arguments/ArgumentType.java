// Stand-in for brigadier's ArgumentType.
package com.mojang.brigadier.arguments;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Function;
public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
    /**
     * Brigadier has no such method; its number types check their own minimum.
     */
    static <T extends Comparable<T>> ArgumentType<T> atLeast(T minimum, Function<String, T> parser) {
        return word -> {
            T value;
            try { value = parser.apply(word); } catch (NumberFormatException e) { throw new CommandSyntaxException("Expected a number, found '" + word + "'"); }
            if (value.compareTo(minimum) < 0) throw new CommandSyntaxException("Must not be less than " + minimum + ", found " + value);
            return value;
        };
    }
}
