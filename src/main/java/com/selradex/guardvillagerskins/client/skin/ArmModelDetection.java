package com.selradex.guardvillagerskins.client.skin;

import java.util.Locale;
import java.util.Optional;

/** Resolution policy for a skin whose arm model is not marked in its path. */
public enum ArmModelDetection {
    /**
     * Use the file-name marker when present; otherwise classify from pixels.
     */
    AUTO,
    CLASSIC,
    SLIM;

    /** Accepts the names case-insensitively, ignoring surrounding whitespace; never throws. */
    public static Optional<ArmModelDetection> parse(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        return switch (raw.trim().toLowerCase(Locale.ROOT)) {
            case "auto" -> Optional.of(AUTO);
            case "classic" -> Optional.of(CLASSIC);
            case "slim" -> Optional.of(SLIM);
            default -> Optional.empty();
        };
    }

    /**
     * Yields text that parse accepts back.
     */
    public String lowerName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
