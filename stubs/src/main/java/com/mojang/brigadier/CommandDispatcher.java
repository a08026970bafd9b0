// Stand-in for Brigadier: only what this mod and the harness call.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Holds the registered command trees and runs or completes command lines. A line is split on
 * single spaces; each token selects a literal child first, else the first argument child that
 * parses it.
 */
public class CommandDispatcher<S> {

    /** The nameless node the registered commands hang off. */
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Harness-facing: runs a command line (without its slash) for the source. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        String[] tokens = input.split(" ", -1);
        ArgumentBuilder<S, ?> node = walk(input, tokens, tokens.length, arguments);
        if (node.getCommand() == null) {
            throw error("Unknown or incomplete command", input, input.length());
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Harness-facing: completions for the last (possibly empty) token of a command line. */
    @SuppressWarnings("unchecked")
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        Map<String, Object> arguments = new HashMap<>();
        String[] tokens = input.split(" ", -1);
        SuggestionsBuilder builder = new SuggestionsBuilder(input, input.lastIndexOf(' ') + 1);
        List<CompletableFuture<Suggestions>> pending = new ArrayList<>();
        try {
            ArgumentBuilder<S, ?> node = walk(input, tokens, tokens.length - 1, arguments);
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (child instanceof LiteralArgumentBuilder<?> literal) {
                    if (literal.getLiteral().toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) {
                        builder.suggest(literal.getLiteral());
                    }
                } else if (child instanceof RequiredArgumentBuilder<?, ?> argument && argument.getSuggestionsProvider() != null) {
                    // The child is in this dispatcher's tree, so its source type is S.
                    pending.add(((SuggestionProvider<S>) argument.getSuggestionsProvider())
                            .getSuggestions(new CommandContext<>(source, arguments), builder));
                }
            }
        } catch (CommandSyntaxException e) {
            // A line that does not parse up to the last token has no completions.
            return new SuggestionsBuilder("", 0).buildFuture();
        }
        return CompletableFuture.allOf(pending.toArray(CompletableFuture[]::new)).thenApply(done -> builder.build());
    }

    /** The node the first {@code count} tokens lead to, collecting parsed arguments. */
    private ArgumentBuilder<S, ?> walk(String input, String[] tokens, int count, Map<String, Object> arguments)
            throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        int end = 0;
        for (int i = 0; i < count; i++) {
            end += tokens[i].length();
            ArgumentBuilder<S, ?> next = step(node.getArguments(), tokens[i], arguments);
            if (next == null) {
                throw error(node == root ? "Unknown or incomplete command" : "Incorrect argument for command", input, end);
            }
            node = next;
            end++;
        }
        return node;
    }

    /** The child a token selects, or null; an argument's parse error is thrown when no child takes it. */
    private static <S> ArgumentBuilder<S, ?> step(List<ArgumentBuilder<S, ?>> children, String token,
            Map<String, Object> arguments) throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(token)) {
                return child;
            }
        }
        CommandSyntaxException failure = null;
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                try {
                    arguments.put(argument.getName(), argument.getType().parse(token));
                    return child;
                } catch (CommandSyntaxException e) {
                    failure = failure == null ? e : failure;
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
        return null;
    }

    /** Points at where the line went wrong, as the game's chat does. */
    private static CommandSyntaxException error(String message, String input, int position) {
        return new CommandSyntaxException(message + ": " + input.substring(0, position) + "<--[HERE]");
    }
}
