/*
 * Parses and names the three overlay choices, inherit, show and hide, from case-insensitive text.
 */
package com.selradex.guardvillagerskins.client.rules;

import java.util.Locale;
import java.util.Optional;

/** Whether the skin overlay is inherited, shown or hidden. */
public enum OverlayPolicy {
    INHERIT,
    SHOW,
    HIDE;

    public static Optional<OverlayPolicy> parse(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        // Input is trimmed and lowercased first, so " Show " parses to SHOW, while any other word
        // gives an empty result.
        return switch (raw.trim().toLowerCase(Locale.ROOT)) {
            case "inherit" -> Optional.of(INHERIT);
            case "show" -> Optional.of(SHOW);
            case "hide" -> Optional.of(HIDE);
            default -> Optional.empty();
        };
    }

    public String lowerName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
