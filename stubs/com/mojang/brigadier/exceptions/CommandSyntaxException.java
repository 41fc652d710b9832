// Small working replacement of Brigadier (literal commands only): a refused command.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {

    public CommandSyntaxException(String message) {
        super(message);
    }

}
