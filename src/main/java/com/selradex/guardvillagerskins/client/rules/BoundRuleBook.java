package com.selradex.guardvillagerskins.client.rules;

import com.selradex.guardvillagerskins.client.skin.SkinDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link PreparedRuleBook} bound to the skin descriptors loaded right now — ready for
 * {@link RuleEngine#select}.
 *
 * <p>Pool members are resolved by {@link SkinDescriptor#stableKey()}. The rule <em>definition</em>
 * underneath is the file's, unless {@link Source} says otherwise.
 *
 * @param pools candidates per available pool, base weights already resolved, unmodifiable
 */
public record BoundRuleBook(PreparedRuleBook definition, Map<String, List<WeightedSkin>> pools,
        Source source, List<RuleDiagnostic> bindDiagnostics) {

    /** Where this book's definition came from. */
    public enum Source { FILE, LAST_KNOWN_GOOD, DEGRADED }

    /**
     * One shared instance; the constructor makes its pools and diagnostics unmodifiable, so
     * callers cannot alter it.
     */
    private static final BoundRuleBook EMPTY =
            new BoundRuleBook(PreparedRuleBook.allSkins(List.of()), Map.of(), Source.FILE, List.of());

    /**
     * Copies each member list and the map, keeping pool order, so later changes to the caller's
     * collections never reach this book.
     */
    public BoundRuleBook {
        var copy = new LinkedHashMap<String, List<WeightedSkin>>();
        pools.forEach((id, members) -> copy.put(id, List.copyOf(members)));
        pools = Collections.unmodifiableMap(copy);
        bindDiagnostics = List.copyOf(bindDiagnostics);
    }

    /** A book with no pools and no rules. */
    public static BoundRuleBook empty() {
        return EMPTY;
    }

    public static BoundRuleBook bind(PreparedRuleBook definition, List<SkinDescriptor> descriptors,
            Source source) {
        // A later descriptor with the same stable key replaces an earlier one.
        Map<String, SkinDescriptor> byKey = new LinkedHashMap<>();
        for (SkinDescriptor descriptor : descriptors) {
            byKey.put(descriptor.stableKey(), descriptor);
        }
        PoolBinder.Bound bound = PoolBinder.bind(definition, byKey.keySet());

        Map<String, List<WeightedSkin>> pools = new LinkedHashMap<>();
        bound.pools().forEach((poolId, members) -> {
            List<WeightedSkin> candidates = new ArrayList<>(members.size());
            members.forEach((key, weight) -> {
                SkinDescriptor descriptor = byKey.get(key);
                // Members whose key has no loaded descriptor are dropped; a pool left with none
                // stays in the map as an empty list and still counts in the summary's pool total.
                if (descriptor != null) {
                    candidates.add(new WeightedSkin(descriptor, weight.doubleValue()));
                }
            });
            pools.put(poolId, candidates);
        });
        return new BoundRuleBook(definition, pools, source, bound.diagnostics());
    }

    /** A lookup bound to this book's pools, for {@link RuleEngine#select}. */
    public RuleEngine.PoolLookup<WeightedSkin> lookup() {
        // An unknown pool id reads as empty, the same as a pool whose members are all unloaded.
        return poolId -> pools.getOrDefault(poolId, List.of());
    }

    public ContextRequirements requirements() {
        return definition.requirements();
    }

    public List<WeightedSkin> pool(String poolId) {
        return pools.getOrDefault(poolId, List.of());
    }

    /** Whether what is loaded differs from what the file says. */
    public boolean isFallingBack() {
        return source != Source.FILE;
    }

    /** Definition diagnostics plus binding ones. */
    public List<RuleDiagnostic> diagnostics() {
        // Returns the definition's list as is when binding added nothing, avoiding a copy.
        if (bindDiagnostics.isEmpty()) {
            return definition.diagnostics();
        }
        List<RuleDiagnostic> all = new ArrayList<>(definition.diagnostics());
        all.addAll(bindDiagnostics);
        return List.copyOf(all);
    }

    public RuleBookSummary summary() {
        long enabled = definition.rules().stream().filter(SkinRule::isActive).count();
        int eligible = pools.values().stream().mapToInt(List::size).sum();
        var all = diagnostics();
        int errors = (int) all.stream().filter(RuleDiagnostic::isError).count();
        // Every diagnostic that is not an error counts as a warning, e.g. 5 diagnostics with 2
        // errors give 3.
        return new RuleBookSummary(source, definition.sourceDigest(), pools.size(),
                definition.rules().size(), (int) enabled, definition.skinOverrides().size(),
                definition.weaponOverrides().size(), eligible, errors,
                all.size() - errors);
    }
}
