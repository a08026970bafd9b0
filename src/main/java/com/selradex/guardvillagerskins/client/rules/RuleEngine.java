package com.selradex.guardvillagerskins.client.rules;

import com.selradex.guardvillagerskins.client.skin.StableSkinSelector;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Resolves a {@link PreparedRuleBook} for one guard.
 *
 * <p>Rules are evaluated in the book's order. For each active rule whose {@link RuleCondition}
 * matches:
 * <ul>
 *   <li>{@link SkinRule.Action#UPSTREAM} — the request stops and upstream selection owns the result;</li>
 *   <li>otherwise the rule's pools are combined and a winner is chosen from them;</li>
 *   <li>an empty pool consults the rule's {@link EmptyBehavior}; any behavior other than fallback
 *       or upstream moves on to the next rule.</li>
 * </ul>
 *
 * <p>If no rule decides, the book's {@code noMatch} default chooses between upstream and the
 * fallback pool.
 */
public final class RuleEngine {

    /** A fully-explained selection result. {@code skin} is {@code null} for upstream. */
    public record Resolution<T extends PoolCandidate>(T skin, String ruleId, List<String> poolIds,
                                                       int candidateCount, OverlayPolicy overlay,
                                                       DecisionReason reason) {
        /**
         * Copies the ids so later edits by the caller cannot change the result. List.copyOf
         * rejects a null list or a null id.
         */
        public Resolution {
            poolIds = List.copyOf(poolIds);
        }

        public boolean isUpstream() {
            return skin == null;
        }
    }

    /** Looks up a compiled selection pool by id. */
    @FunctionalInterface
    public interface PoolLookup<T extends PoolCandidate> {
        List<T> pool(String poolId);
    }

    /** Per-rule evaluation record for diagnostics. */
    public record RuleTrace(String ruleId, int priority, Outcome outcome) {
        public enum Outcome { DISABLED, NOT_MATCHED, EMPTY, MATCHED }
    }

    private RuleEngine() {}

    /**
     * Same as the five-argument form, with no trace collected.
     */
    public static <T extends PoolCandidate> Resolution<T> resolve(GuardSkinContext context, long seed,
                                                                  PreparedRuleBook book,
                                                                  PoolLookup<T> pools) {
        return resolve(context, seed, book, pools, null);
    }

    /**
     * Walks the rules in book order and returns at the first one that decides. When trace is
     * non-null, one entry is appended per rule visited, in order.
     */
    public static <T extends PoolCandidate> Resolution<T> resolve(GuardSkinContext context, long seed,
                                                                  PreparedRuleBook book,
                                                                  PoolLookup<T> pools,
                                                                  List<RuleTrace> trace) {
        for (SkinRule rule : book.rules()) {
            if (!rule.isActive()) {
                record(trace, rule, RuleTrace.Outcome.DISABLED);
                continue;
            }
            if (!rule.condition().matches(context)) {
                record(trace, rule, RuleTrace.Outcome.NOT_MATCHED);
                continue;
            }

            // Upstream is checked before any pool is read, so an upstream rule never consults its
            // pools and reports zero candidates.
            if (rule.action() == SkinRule.Action.UPSTREAM) {
                record(trace, rule, RuleTrace.Outcome.MATCHED);
                return new Resolution<>(null, rule.id(), List.of(), 0, rule.overlay(),
                        DecisionReason.RULE_UPSTREAM);
            }

            List<T> candidates = combine(rule, pools);
            if (!candidates.isEmpty()) {
                // Traced as MATCHED even when the draw below picks nothing, for example when every
                // candidate weight is zero or negative.
                record(trace, rule, RuleTrace.Outcome.MATCHED);
                Optional<T> pick = select(context, seed, rule.selectionSalt(), candidates);
                T winner = pick.orElse(null);
                // Reports all of the rule's pool ids, even when FIRST_NON_EMPTY drew from only one
                // of them.
                return new Resolution<>(winner, rule.id(), rule.pools(), candidates.size(),
                        rule.overlay(), winner == null ? DecisionReason.NO_CANDIDATES
                                : DecisionReason.RULE);
            }

            // The rule matched but its pools were empty — onEmpty decides.
            record(trace, rule, RuleTrace.Outcome.EMPTY);
            switch (rule.onEmpty()) {
                case UPSTREAM:
                    return new Resolution<>(null, rule.id(), rule.pools(), 0, rule.overlay(),
                            DecisionReason.RULE_EMPTY_UPSTREAM);
                // The fallback result keeps this rule's id and overlay, unlike the no-match
                // fallback below.
                case FALLBACK:
                    return fallback(context, seed, book, pools, rule.id(), rule.overlay(),
                            DecisionReason.RULE_EMPTY_FALLBACK);
                default:
                    // Evaluation continues with the next rule.
                    continue;
            }
        }

        // Reached only when no rule decided. The result carries no rule id and an INHERIT overlay.
        if (book.defaults().noMatch() == EmptyBehavior.UPSTREAM) {
            return new Resolution<>(null, null, List.of(), 0, OverlayPolicy.INHERIT,
                    DecisionReason.NO_MATCH_UPSTREAM);
        }
        return fallback(context, seed, book, pools, null, OverlayPolicy.INHERIT,
                DecisionReason.NO_MATCH_FALLBACK);
    }

    private static <T extends PoolCandidate> Resolution<T> fallback(GuardSkinContext context, long seed,
                                                                    PreparedRuleBook book,
                                                                    PoolLookup<T> pools,
                                                                    String ruleId,
                                                                    OverlayPolicy overlay,
                                                                    DecisionReason reason) {
        String fallbackId = book.defaults().fallbackPool();
        List<T> candidates = pools.pool(fallbackId);
        if (candidates == null || candidates.isEmpty()) {
            // An empty fallback pool yields no skin and is reported as NO_CANDIDATES.
            return new Resolution<>(null, ruleId, List.of(fallbackId), 0, overlay,
                    DecisionReason.NO_CANDIDATES);
        }
        // An empty salt gives offset 0, so the fallback draw uses the caller's unsalted seed
        // whichever rule led here.
        T winner = select(context, seed, "", candidates).orElse(null);
        return new Resolution<>(winner, ruleId, List.of(fallbackId), candidates.size(), overlay,
                winner == null ? DecisionReason.NO_CANDIDATES : reason);
    }

    /**
     * Both selectors get the salted seed. The weighted one skips non-positive weights and can
     * return empty.
     */
    private static <T extends PoolCandidate> Optional<T> select(GuardSkinContext context, long seed,
                                                                String salt, List<T> candidates) {
        long effective = WeightedSkinSelector.effectiveSeed(seed, salt);
        // When every weight is 1.0 the unweighted stable selector is used instead of the weighted draw.
        return WeightedSkinSelector.allUnitWeight(candidates)
                ? StableSkinSelector.select(context.guardId(), effective, candidates)
                : WeightedSkinSelector.select(context.guardId(), effective, candidates);
    }

    /**
     * Combines a rule's pools per its {@link SkinRule.PoolMode}; in union and intersection mode
     * candidates with the same stable key are collapsed, keeping the highest weight.
     */
    static <T extends PoolCandidate> List<T> combine(SkinRule rule, PoolLookup<T> pools) {
        List<String> ids = rule.pools();
        if (ids.isEmpty()) {
            return List.of();
        }
        // A lone pool is returned as looked up, duplicates included. A one-pool intersection still
        // goes through the switch, so its duplicates collapse.
        if (ids.size() == 1 && rule.poolMode() != SkinRule.PoolMode.INTERSECTION) {
            List<T> only = pools.pool(ids.get(0));
            return only == null ? List.of() : only;
        }

        switch (rule.poolMode()) {
            case UNION: {
                // Insertion order keeps each key where it first appeared. A later, heavier
                // duplicate replaces the value but not the position.
                Map<String, T> merged = new LinkedHashMap<>();
                for (String id : ids) {
                    mergeHighestWeight(merged, pools.pool(id));
                }
                return List.copyOf(merged.values());
            }
            case INTERSECTION: {
                Map<String, T> merged = new LinkedHashMap<>();
                mergeHighestWeight(merged, pools.pool(ids.get(0)));
                // Stops early once nothing survives. A null pool empties the result.
                for (int i = 1; i < ids.size() && !merged.isEmpty(); i++) {
                    List<T> next = pools.pool(ids.get(i));
                    // Survivors follow the order of the later pool, not the first.
                    Map<String, T> keep = new LinkedHashMap<>();
                    if (next != null) {
                        for (T candidate : next) {
                            T existing = merged.get(candidate.stableKey());
                            if (existing != null) {
                                // A key repeated in this pool competes with its kept survivor. On
                                // equal weight the earlier candidate is kept.
                                existing = keep.getOrDefault(candidate.stableKey(), existing);
                                keep.put(candidate.stableKey(),
                                        candidate.weight() > existing.weight() ? candidate : existing);
                            }
                        }
                    }
                    merged = keep;
                }
                return List.copyOf(merged.values());
            }
            case FIRST_NON_EMPTY: {
                for (String id : ids) {
                    List<T> pool = pools.pool(id);
                    if (pool != null && !pool.isEmpty()) {
                        // Returned as-is, without collapsing duplicates.
                        return pool;
                    }
                }
                return List.of();
            }
            default:
                // Unreachable for the current PoolMode constants. It throws if a constant is added
                // without a case here.
                throw new IllegalStateException("unknown pool mode: " + rule.poolMode());
        }
    }

    private static <T extends PoolCandidate> void mergeHighestWeight(Map<String, T> into, List<T> add) {
        if (add == null) {
            return;
        }
        for (T candidate : add) {
            // Strict comparison, so a tie keeps the first candidate seen.
            into.merge(candidate.stableKey(), candidate,
                    (existing, added) -> added.weight() > existing.weight() ? added : existing);
        }
    }

    /**
     * A null trace means the caller wants no diagnostics.
     */
    private static void record(List<RuleTrace> trace, SkinRule rule, RuleTrace.Outcome outcome) {
        if (trace != null) {
            trace.add(new RuleTrace(rule.id(), rule.priority(), outcome));
        }
    }

    /** A fresh trace buffer for diagnostics callers. */
    public static List<RuleTrace> newTrace() {
        return new ArrayList<>();
    }
}
