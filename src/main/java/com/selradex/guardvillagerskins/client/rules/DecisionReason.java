package com.selradex.guardvillagerskins.client.rules;

import java.util.Locale;

/** Why a selection produced what it produced. */
public enum DecisionReason {
    /** The strategy is a flat one; no rule involvement at all. */
    FLAT,
    /** A rule matched and its pool had candidates. */
    RULE,
    /** A rule matched, its pool was empty, and the fallback applied. */
    RULE_EMPTY_FALLBACK,
    /** No rule matched and the fallback applied. */
    NO_MATCH_FALLBACK,
    /** A rule matched and handed the guard to upstream. */
    RULE_UPSTREAM,
    /** A rule matched, its pool was empty, and the guard was handed to upstream. */
    RULE_EMPTY_UPSTREAM,
    /** No rule matched and the guard was handed to upstream. */
    NO_MATCH_UPSTREAM,
    /** There were no candidates to choose from. */
    NO_CANDIDATES,
    DEGRADED;

    /**
     * Locale.ROOT keeps the result independent of the default locale, so an "I" in a name always
     * becomes "i".
     */
    public String lowerName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
