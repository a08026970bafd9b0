// Stand-in for Brigadier: only what this mod and the harness call.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/** Collects completions for the input's text from {@code start} on. */
public class SuggestionsBuilder {

    private final String remaining;
    private final List<String> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.remaining = input.substring(start);
    }

    public String getRemainingLowerCase() {
        return remaining.toLowerCase(Locale.ROOT);
    }

    public SuggestionsBuilder suggest(String text) {
        result.add(text);
        return this;
    }

    public Suggestions build() {
        return new Suggestions(result);
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
