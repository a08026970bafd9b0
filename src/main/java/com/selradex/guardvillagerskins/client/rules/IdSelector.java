package com.selradex.guardvillagerskins.client.rules;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * A compiled selector for registry ids.
 *
 * <p>Selector forms:
 * <ul>
 *   <li>{@code namespace:path} — exact id</li>
 *   <li>{@code #namespace:tag} — registry tag membership</li>
 *   <li>ids containing {@code *} or {@code ?} — wildcard match, in the namespace and the path alike;
 *       with a {@code #} prefix the wildcard is matched against tags</li>
 * </ul>
 */
public final class IdSelector {

    private static final String MINECRAFT = "minecraft";

    public enum Kind { EXACT, TAG, WILDCARD }

    private final Kind kind;
    private final String source;
    /** Normalized without the TAG sigil. The mc namespace is spelled out, never elided. */
    private final String normalized;
    /** Wildcard regex, or {@code null} for an exact match. */
    private final Pattern wildcard;

    private IdSelector(Kind kind, String source, String normalized, Pattern wildcard) {
        this.kind = kind;
        this.source = source;
        this.normalized = normalized;
        this.wildcard = wildcard;
    }

    /**
     * @return {@link Optional#empty()} for empty input, an over-long one, a character outside the id
     *         alphabet, or more than one {@code :}
     */
    public static Optional<IdSelector> compile(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        // Lowercased before validation, so "Minecraft:Stone" is accepted as "minecraft:stone".
        String text = raw.trim().toLowerCase(Locale.ROOT);
        if (text.isEmpty() || text.length() > 512) {
            return Optional.empty();
        }
        boolean tag = text.charAt(0) == '#';
        // The sigil is stripped before qualifying, so "#logs" normalizes to "minecraft:logs".
        String body = tag ? text.substring(1) : text;

        Optional<String> qualified = qualify(body);
        if (qualified.isEmpty()) {
            return Optional.empty();
        }
        String id = qualified.get();
        boolean wildcarded = id.indexOf('*') >= 0 || id.indexOf('?') >= 0;

        if (!wildcarded) {
            // A tag selector stays Kind.TAG with or without wildcards; a null pattern is what
            // marks it as exact in matches().
            return Optional.of(new IdSelector(tag ? Kind.TAG : Kind.EXACT, text, id, null));
        }
        // A bare wildcard gets the default namespace: "*_log" becomes "minecraft:.*_log" and never
        // matches another namespace, while "*:*_log" does.
        Pattern pattern = compileWildcard(id);
        if (pattern == null) {
            return Optional.empty();
        }
        return Optional.of(new IdSelector(tag ? Kind.TAG : Kind.WILDCARD, text, id, pattern));
    }

    /**
     * @param tags a set of lowercase tag ids, or {@code null} when tags were not gathered — which is
     *             also correct for every exact and wildcard selector, all of which match on {@code id}
     *             alone
     */
    public boolean matches(String id, Set<String> tags) {
        if (kind == Kind.TAG) {
            // Without gathered tags a tag selector never matches; needsTags() is what makes the
            // book request them.
            if (tags == null || tags.isEmpty()) {
                return false;
            }
            if (wildcard == null) {
                return tags.contains(normalized);
            }
            for (String tag : tags) {
                if (wildcard.matcher(tag).matches()) {
                    return true;
                }
            }
            return false;
        }
        if (id == null) {
            return false;
        }
        return wildcard == null ? normalized.equals(id) : wildcard.matcher(id).matches();
    }

    public Kind kind() {
        return kind;
    }

    /** Whether matching this selector needs tag data at all. */
    public boolean needsTags() {
        return kind == Kind.TAG;
    }

    public String source() {
        return source;
    }

    @Override
    public String toString() {
        return source;
    }

    /** A bare path defaults to {@code minecraft}; more than one colon is rejected. */
    private static Optional<String> qualify(String body) {
        if (body.isEmpty()) {
            return Optional.empty();
        }
        int colon = body.indexOf(':');
        // Differing first and last positions mean two or more colons; ":stone" and "stone:" fail
        // below on an empty part.
        if (colon != body.lastIndexOf(':')) {
            return Optional.empty();
        }
        String namespace = colon < 0 ? MINECRAFT : body.substring(0, colon);
        String path = colon < 0 ? body : body.substring(colon + 1);
        if (namespace.isEmpty() || path.isEmpty()) {
            return Optional.empty();
        }
        if (!isValidNamespace(namespace) || !isValidPath(path)) {
            return Optional.empty();
        }
        return Optional.of(namespace + ":" + path);
    }

    private static boolean isValidNamespace(String namespace) {
        for (int i = 0; i < namespace.length(); i++) {
            char c = namespace.charAt(i);
            if (!isIdChar(c) && c != '*' && c != '?') {
                return false;
            }
        }
        return true;
    }

    private static boolean isValidPath(String path) {
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (!isIdChar(c) && c != '/' && c != '*' && c != '?') {
                return false;
            }
        }
        return true;
    }

    private static boolean isIdChar(char c) {
        return (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '.' || c == '-';
    }

    /** {@code *} spans any run of characters, {@code ?} any one character; dots are literal. */
    private static Pattern compileWildcard(String id) {
        StringBuilder regex = new StringBuilder(id.length() * 2);
        for (int i = 0; i < id.length(); i++) {
            char c = id.charAt(i);
            switch (c) {
                // Unlike GlobPattern, * here also crosses '/' and ':', so "minecraft:*" matches
                // "minecraft:a/b".
                case '*' -> regex.append(".*");
                case '?' -> regex.append('.');
                case '.' -> regex.append("\\.");
                default -> regex.append(c);
            }
        }
        try {
            return Pattern.compile(regex.toString());
        } catch (RuntimeException e) {
            // Unreachable in practice: the remaining characters are not regex metacharacters.
            return null;
        }
    }
}
