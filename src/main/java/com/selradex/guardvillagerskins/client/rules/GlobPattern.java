package com.selradex.guardvillagerskins.client.rules;

import java.util.Locale;
import java.util.Optional;
import java.util.regex.Pattern;

/**
 * A {@code /}-separated glob over whole skin ids.
 *
 * <p>{@code *} matches within one segment, {@code **} matches any number of segments, {@code ?}
 * matches one segment-local character (never a separator).
 */
public final class GlobPattern {

    private final String source;
    private final Pattern compiled;

    private GlobPattern(String source, Pattern compiled) {
        this.source = source;
        this.compiled = compiled;
    }

    public static Optional<GlobPattern> compile(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        // The pattern is lowercased but matched keys are not, so a key containing an uppercase
        // letter never matches.
        String pattern = raw.trim().toLowerCase(Locale.ROOT);
        if (!isSafe(pattern)) {
            return Optional.empty();
        }

        // Limit -1 keeps trailing empty strings, so "a/" yields an empty last segment instead of
        // being shortened.
        String[] segments = pattern.split("/", -1);
        StringBuilder regex = new StringBuilder(pattern.length() * 2);
        for (int i = 0; i < segments.length; i++) {
            String segment = segments[i];
            if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) {
                // An empty segment comes from "//"; "." and ".." name no id.
                return Optional.empty();
            }
            boolean last = i == segments.length - 1;
            if (segment.equals("**")) {
                // `**/` may span segments and collapse to nothing; trailing `**` matches any rest, or none.
                regex.append(last ? "(?:[^/]+(?:/[^/]+)*)?" : "(?:[^/]+/)*");
                continue;
            }
            appendSegment(regex, segment);
            if (!last) {
                regex.append('/');
            }
        }

        try {
            return Optional.of(new GlobPattern(pattern, Pattern.compile(regex.toString())));
        } catch (RuntimeException e) {
            return Optional.empty();
        }
    }

    /** Whole-id match only. */
    public boolean matches(String stableKey) {
        return stableKey != null && compiled.matcher(stableKey).matches();
    }

    public String source() {
        return source;
    }

    @Override
    public String toString() {
        return source;
    }

    private static boolean isSafe(String pattern) {
        // Patterns longer than 512 characters are refused.
        if (pattern.isEmpty() || pattern.length() > 512) {
            return false;
        }
        if (pattern.startsWith("/") || pattern.endsWith("/")) {
            return false;
        }
        // Backslashes, colons and NUL are rejected outright.
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\\' || c == ':' || c == '\0') {
                return false;
            }
        }
        return true;
    }

    private static void appendSegment(StringBuilder regex, String segment) {
        for (int i = 0; i < segment.length(); i++) {
            char c = segment.charAt(i);
            switch (c) {
                case '*' -> {
                    // A run of stars inside a segment is one wildcard.
                    regex.append("[^/]*");
                    while (i + 1 < segment.length() && segment.charAt(i + 1) == '*') {
                        i++;
                    }
                }
                case '?' -> regex.append("[^/]");
                default -> appendLiteral(regex, c);
            }
        }
    }

    private static void appendLiteral(StringBuilder regex, char c) {
        // Escaping keeps a literal such as "." or "+" in an id matching only itself.
        if ("\\^$.|?*+()[]{}".indexOf(c) >= 0) {
            regex.append('\\');
        }
        regex.append(c);
    }
}
