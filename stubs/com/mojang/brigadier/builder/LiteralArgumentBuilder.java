// Small working replacement of Brigadier (literal commands only): a word of a command tree, its child words and its command.
package com.mojang.brigadier.builder;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.Command;

public class LiteralArgumentBuilder<S> {

    private final String literal;
    private final Map<String, LiteralArgumentBuilder<S>> arguments = new HashMap<>();
    private Command<S> command;

    private LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> argument) {
        // A repeated word replaces the earlier child here, whereas Brigadier merges it into the
        // existing node.
        arguments.put(argument.literal, argument);
        return this;
    }

    public LiteralArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public Map<String, LiteralArgumentBuilder<S>> getArguments() {
        return arguments;
    }

    public Command<S> getCommand() {
        return command;
    }

}
