package com.selradex.guardvillagerskins.client.rules;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A per-skin override, matched by glob patterns against a skin's stable key.
 *
 * <p>It can exclude matching skins, add them to or remove them from pools, and adjust their
 * weight overall or per pool.
 */
public record SkinOverride(int declarationOrder,
                           List<GlobPattern> patterns,
                           Set<String> addToPools,
                           Set<String> removeFromPools,
                           Double weight,
                           Map<String, Double> poolWeights,
                           boolean exclude) {

    /**
     * Immutable copies. Any null collection or null element throws here.
     */
    public SkinOverride {
        patterns = List.copyOf(patterns);
        addToPools = Set.copyOf(addToPools);
        removeFromPools = Set.copyOf(removeFromPools);
        poolWeights = Map.copyOf(poolWeights);
    }

    /**
     * True if any pattern matches. An empty pattern list matches nothing.
     */
    public boolean matches(String stableKey) {
        for (GlobPattern pattern : patterns) {
            if (pattern.matches(stableKey)) {
                return true;
            }
        }
        return false;
    }
}
