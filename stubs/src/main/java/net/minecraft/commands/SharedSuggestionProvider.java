// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/** Suggestion helpers for command arguments. */
public interface SharedSuggestionProvider {

    /** Suggests the candidates that start with the typed text, ignoring case. */
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String candidate : candidates) {
            if (candidate.toLowerCase(Locale.ROOT).startsWith(typed)) {
                builder.suggest(candidate);
            }
        }
        return builder.buildFuture();
    }
}
