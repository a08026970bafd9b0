package com.selradex.guardvillagerskins.client.rules;

import java.util.Locale;
import java.util.Optional;

/** Whether selection runs the flat weighted pool verbatim or the configured rule chain. */
public enum SelectionMode {
    FLAT,
    RULES;

    public static Optional<SelectionMode> parse(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        // Locale.ROOT keeps lower-casing independent of the user's locale, so " RULES " parses as
        // RULES everywhere.
        return switch (raw.trim().toLowerCase(Locale.ROOT)) {
            case "flat" -> Optional.of(FLAT);
            case "rules" -> Optional.of(RULES);
            default -> Optional.empty();
        };
    }

    /** Fail-closed parse: anything unrecognised, including blank, is {@link #FLAT}. */
    public static SelectionMode parseOrFlat(String raw) {
        // Null input also yields FLAT.
        return parse(raw).orElse(FLAT);
    }

    public String lowerName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
