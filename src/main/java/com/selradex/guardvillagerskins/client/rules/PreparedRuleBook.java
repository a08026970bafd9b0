package com.selradex.guardvillagerskins.client.rules;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rule file as parsed, before it meets the loaded skins ({@link PoolBinder} does that).
 *
 * @param valid        false when the file had errors; the manager then keeps the last good book
 * @param pools        pool definitions in file order, always including {@link #ALL}
 * @param rules        in evaluation order: priority descending, then declaration order
 * @param sourceDigest short hex SHA-256 of the file, {@code ""} when there was no file
 */
public record PreparedRuleBook(boolean valid, Map<String, Pool> pools, List<SkinRule> rules,
        List<SkinOverride> skinOverrides, List<WeaponOverride> weaponOverrides, Defaults defaults,
        ContextRequirements requirements, String sourceDigest, List<RuleDiagnostic> diagnostics) {

    /** The pool every book has unless the file defines its own. */
    public static final String ALL = "all";

    /** The pool holding every skin with weight 1. */
    public static final Pool EVERY_SKIN = new Pool(List.of(GlobPattern.compile("**").orElseThrow()), 1.0);

    /** Members are the loaded skins any glob matches, each with the pool's weight. */
    public record Pool(List<GlobPattern> skins, double weight) {

        public Pool {
            skins = List.copyOf(skins);
        }

        public boolean matches(String stableKey) {
            return skins.stream().anyMatch(glob -> glob.matches(stableKey));
        }
    }

    /** What happens when no rule decides. */
    public record Defaults(EmptyBehavior noMatch, String fallbackPool) {

        public static final Defaults STANDARD = new Defaults(EmptyBehavior.FALLBACK, ALL);
    }

    public PreparedRuleBook {
        pools = Collections.unmodifiableMap(new LinkedHashMap<>(pools));
        rules = List.copyOf(rules);
        skinOverrides = List.copyOf(skinOverrides);
        weaponOverrides = List.copyOf(weaponOverrides);
        diagnostics = List.copyOf(diagnostics);
    }

    /**
     * Every skin in {@code all}, no rules: with the standard defaults this picks what flat mode
     * picks. Valid unless the diagnostics hold an error.
     */
    public static PreparedRuleBook allSkins(List<RuleDiagnostic> diagnostics) {
        return new PreparedRuleBook(diagnostics.stream().noneMatch(RuleDiagnostic::isError),
                Map.of(ALL, EVERY_SKIN), List.of(), List.of(), List.of(), Defaults.STANDARD,
                ContextRequirements.NONE, "", diagnostics);
    }

    /** The same book carrying other diagnostics; {@code valid} is kept. */
    public PreparedRuleBook withDiagnostics(List<RuleDiagnostic> diagnostics) {
        return new PreparedRuleBook(valid, pools, rules, skinOverrides, weaponOverrides, defaults,
                requirements, sourceDigest, diagnostics);
    }

    public long errorCount() {
        return diagnostics.stream().filter(RuleDiagnostic::isError).count();
    }

    public long warningCount() {
        return diagnostics.size() - errorCount();
    }
}
