// Small working replacement of Brigadier (literal commands only): follows the typed words through the registered tree.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {

    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /**
     * Returns nothing here, whereas Brigadier returns the built node. A repeated command word
     * replaces the earlier tree instead of merging.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        LiteralArgumentBuilder<S> node = root;

        for (String word : input.strip().split(" +")) {
            node = node.getArguments().get(word);

            if (node == null) {
                throw new CommandSyntaxException("Unknown command: %s".formatted(input));
            }
        }

        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Incomplete command: %s".formatted(input));
        }

        return node.getCommand().run(new CommandContext<>(source));
    }

}
