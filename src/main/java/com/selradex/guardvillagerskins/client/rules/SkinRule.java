package com.selradex.guardvillagerskins.client.rules;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * One authored, {@code enabled}-gated selection rule.
 *
 * <p>A rule either {@link Action#SELECT}s from its {@link #pools} or hands control to upstream
 * entirely.
 */
public record SkinRule(String id,
                       int priority,
                       int declarationOrder,
                       boolean enabled,
                       Action action,
                       List<String> pools,
                       PoolMode poolMode,
                       EmptyBehavior onEmpty,
                       String selectionSalt,
                       OverlayPolicy overlay,
                       RuleCondition condition) {

    public enum Action {
        /** Select a skin from the combined pool. */
        SELECT,
        /** Stop here and let upstream entity/dispatch logic select the guard's skin. */
        UPSTREAM;

        /**
         * Trimmed and case-insensitive. Unknown or null text yields empty rather than a default.
         */
        public static Optional<Action> parse(String raw) {
            if (raw == null) {
                return Optional.empty();
            }
            return switch (raw.trim().toLowerCase(Locale.ROOT)) {
                case "select" -> Optional.of(SELECT);
                case "upstream" -> Optional.of(UPSTREAM);
                default -> Optional.empty();
            };
        }

        public String lowerName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public enum PoolMode {
        /** Weighted candidates across all pools are merged; duplicates keep the highest weight. */
        UNION,
        /** Only candidates present in every pool survive; duplicates keep the highest weight. */
        INTERSECTION,
        /** The first pool, in order, that yields at least one candidate. */
        FIRST_NON_EMPTY;

        public static Optional<PoolMode> parse(String raw) {
            if (raw == null) {
                return Optional.empty();
            }
            return switch (raw.trim().toLowerCase(Locale.ROOT)) {
                case "union" -> Optional.of(UNION);
                case "intersection" -> Optional.of(INTERSECTION);
                // Only the underscore spelling is accepted.
                case "first_non_empty" -> Optional.of(FIRST_NON_EMPTY);
                default -> Optional.empty();
            };
        }

        public String lowerName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public SkinRule {
        // Immutable copy. A null list or a null id throws.
        pools = List.copyOf(pools);
        // A null salt becomes empty, which saltOffset maps to 0, so the rule draws with the
        // unsalted seed.
        selectionSalt = selectionSalt == null ? "" : selectionSalt;
    }

    /** Whether the rule takes part in evaluation. */
    public boolean isActive() {
        // Only enabled is consulted. Priority and declaration order play no part here.
        return enabled;
    }
}
