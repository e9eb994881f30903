// Stand-in for brigadier's ArgumentBuilder.
package com.mojang.brigadier.builder;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import java.util.ArrayList;
import java.util.List;
@SuppressWarnings("unchecked")
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    public final String name;
    public final ArgumentType<?> type;
    public final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    public Command<S> command;
    ArgumentBuilder(String name, ArgumentType<?> type) { this.name = name; this.type = type; }
    /**
     * Brigadier merges children with the same name; here both stay and the first wins.
     */
    public T then(ArgumentBuilder<S, ?> child) { children.add(child); return (T) this; }
    public T executes(Command<S> command) { this.command = command; return (T) this; }
}
