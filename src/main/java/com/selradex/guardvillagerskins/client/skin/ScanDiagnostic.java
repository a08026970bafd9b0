/*
 * Records one refused skin file as its relative path, a fixed reason and a free-text detail. The
 * reload code turns each record into a log line through message(), showing at most ten of them.
 */
package com.selradex.guardvillagerskins.client.skin;

/** One skin file the scanner refused, and why. */
public record ScanDiagnostic(String relativePath, Reason reason, String detail) {
    /**
     * Each reason carries a fixed description, which serves as the default detail text.
     */
    public enum Reason {
        INVALID_PATH("path cannot be used as a skin key"),
        DUPLICATE_KEY("another file already claims this normalised key"),
        EMPTY_FILE("file is empty"),
        TOO_LARGE("file is larger than the configured limit"),
        NOT_A_PNG("not a readable PNG"),
        LEGACY_DIMENSIONS("legacy 64x32 skins are not supported"),
        WRONG_DIMENSIONS("skins must be exactly 64x64"),
        DECODE_FAILED("image could not be decoded"),
        COUNT_LIMIT("skin count limit reached"),
        TEXTURE_FAILED("texture could not be registered"),
        IO_ERROR("file could not be read");

        private final String description;

        Reason(String description) {
            this.description = description;
        }

        public String description() {
            return description;
        }
    }

    /**
     * Fills the detail with the reason's own description. Callers with more specific text, such as
     * the exception text on a failed texture registration, use the constructor instead.
     */
    public static ScanDiagnostic of(String relativePath, Reason reason) {
        return new ScanDiagnostic(relativePath, reason, reason.description());
    }

    /** "relativePath: detail" — the form the reload log shows. */
    public String message() {
        return relativePath + ": " + detail;
    }
}
