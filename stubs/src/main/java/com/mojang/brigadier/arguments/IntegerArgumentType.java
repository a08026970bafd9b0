// Stand-in for Brigadier: only what this mod and the harness call.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** An integer argument with a lower bound. */
public final class IntegerArgumentType implements ArgumentType<Integer> {

    private final int minimum;

    private IntegerArgumentType(int minimum) {
        this.minimum = minimum;
    }

    public static IntegerArgumentType integer(int min) {
        return new IntegerArgumentType(min);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(String token) throws CommandSyntaxException {
        int value;
        try {
            // Integer.parseInt accepts a leading '+', so "+5" parses as 5 in this stub, while
            // Brigadier's reader does not take '+' as part of a number.
            value = Integer.parseInt(token);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + token + "'");
        }
        if (value < minimum) {
            throw new CommandSyntaxException("Integer must not be less than " + minimum + ", found " + value);
        }
        return value;
    }
}
