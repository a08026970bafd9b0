package com.selradex.guardvillagerskins.client.rules;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fills a book's pools with the loaded skin keys: a key joins every pool one of whose globs matches
 * it, then the skin overrides apply to it in declaration order.
 */
public final class PoolBinder {

    /**
     * @param pools pool id -> (stable key -> weight), in the book's pool order and the loaded keys'
     *              order
     */
    public record Bound(Map<String, Map<String, Double>> pools, List<RuleDiagnostic> diagnostics) {}

    private PoolBinder() {}

    public static Bound bind(PreparedRuleBook book, Set<String> loadedKeys) {
        Map<String, Map<String, Double>> pools = new LinkedHashMap<>();
        book.pools().keySet().forEach(id -> pools.put(id, new LinkedHashMap<>()));
        List<SkinOverride> overrides = book.skinOverrides();
        boolean[] used = new boolean[overrides.size()];

        for (String key : loadedKeys) {
            // This key's pools and weights, built whole before it joins them, so every pool keeps
            // the loaded keys' order.
            Map<String, Double> memberOf = new LinkedHashMap<>();
            book.pools().forEach((id, pool) -> {
                if (pool.matches(key)) {
                    memberOf.put(id, pool.weight());
                }
            });
            for (int i = 0; i < overrides.size(); i++) {
                SkinOverride override = overrides.get(i);
                if (!override.matches(key)) {
                    continue;
                }
                used[i] = true;
                if (override.exclude()) {
                    memberOf.clear();
                }
                override.addToPools().forEach(id -> memberOf.putIfAbsent(id, book.pools().get(id).weight()));
                override.removeFromPools().forEach(memberOf::remove);
                if (override.weight() != null) {
                    memberOf.replaceAll((id, weight) -> override.weight());
                }
                override.poolWeights().forEach((id, weight) -> memberOf.computeIfPresent(id, (k, w) -> weight));
            }
            memberOf.forEach((id, weight) -> pools.get(id).put(key, weight));
        }

        List<RuleDiagnostic> diagnostics = new ArrayList<>();
        for (int i = 0; i < overrides.size(); i++) {
            if (!used[i]) {
                String where = RuleBookParser.place("skins", overrides.get(i).declarationOrder());
                diagnostics.add(RuleDiagnostic.warning(where, "matches no loaded skin"));
            }
        }
        return new Bound(pools, diagnostics);
    }
}
