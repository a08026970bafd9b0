// Stand-in for Brigadier: only what this mod and the harness call.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.concurrent.CompletableFuture;

/** Suggests values for an argument being typed. */
@FunctionalInterface
public interface SuggestionProvider<S> {

    CompletableFuture<Suggestions> getSuggestions(CommandContext<S> context, SuggestionsBuilder builder)
            throws CommandSyntaxException;
}
