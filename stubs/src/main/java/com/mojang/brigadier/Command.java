// Stand-in for Brigadier: only what this mod and the harness call.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** What a command node runs; returns a result count. */
@FunctionalInterface
public interface Command<S> {

    int run(CommandContext<S> context) throws CommandSyntaxException;
}
