// Stand-in for brigadier's CommandDispatcher.
package com.mojang.brigadier;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();
    public void register(LiteralArgumentBuilder<S> command) { roots.add(command); }
    public int execute(String input, S source) throws CommandSyntaxException {
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        Map<String, Object> arguments = new HashMap<>();
        for (String word : input.trim().split("\\s+")) {
            node = null;
            for (ArgumentBuilder<S, ?> child : children) {
                // A failed parse here ends the whole command at once, while Brigadier records the
                // error and tries the other children.
                Object value = child.type.parse(word);
                if (value != null) { arguments.put(child.name, value); node = child; break; }
            }
            if (node == null) break;
            children = node.children;
        }
        if (node == null || node.command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.command.run(new CommandContext<>(source, arguments));
    }
}
