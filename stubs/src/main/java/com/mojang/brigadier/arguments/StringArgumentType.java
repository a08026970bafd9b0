// Stand-in for Brigadier: only what this mod and the harness call.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

/** A single-word string argument. */
public final class StringArgumentType implements ArgumentType<String> {

    private StringArgumentType() {
    }

    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String token) {
        return token;
    }
}
