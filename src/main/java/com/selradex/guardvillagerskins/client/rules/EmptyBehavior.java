package com.selradex.guardvillagerskins.client.rules;

import java.util.Locale;
import java.util.Optional;

/** What to do when a pool has no eligible member. */
public enum EmptyBehavior {
    /** Fall through to the next rule. */
    CONTINUE,
    /** Use the file's fallback. */
    FALLBACK,
    /** Leave the guard to upstream rendering. */
    UPSTREAM;

    public static Optional<EmptyBehavior> parse(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        // Case and surrounding whitespace are ignored, so " Fallback " parses; null or any other
        // word gives empty.
        return switch (raw.trim().toLowerCase(Locale.ROOT)) {
            case "continue" -> Optional.of(CONTINUE);
            case "fallback" -> Optional.of(FALLBACK);
            case "upstream" -> Optional.of(UPSTREAM);
            default -> Optional.empty();
        };
    }

    /** Like {@link #parse}, but for a terminal position: {@link #CONTINUE} is rejected. */
    public static Optional<EmptyBehavior> parseTerminal(String raw) {
        // A terminal position has no next rule to fall through to.
        return parse(raw).filter(b -> b != CONTINUE);
    }

    public String lowerName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
