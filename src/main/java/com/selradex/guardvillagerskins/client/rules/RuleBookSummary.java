package com.selradex.guardvillagerskins.client.rules;

/** The counts that status, reload and the log report for a bound rule book. */
public record RuleBookSummary(BoundRuleBook.Source source, String sourceDigest, int pools, int rules,
                              int enabledRules, int skinOverrides, int weaponOverrides, int eligibleSkins,
                              int errors, int warnings) {

    /** The file's own rules are in force and have no errors. */
    public boolean isClean() {
        return source == BoundRuleBook.Source.FILE && errors == 0;
    }
}
