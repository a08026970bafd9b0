package com.selradex.guardvillagerskins.client.rules;

/**
 * One problem found in the rule file. Errors make the book invalid; warnings do not.
 *
 * @param where the place in the file, e.g. {@code rules[2].pools}
 */
public record RuleDiagnostic(boolean isError, String where, String message) {

    public static RuleDiagnostic error(String where, String message) {
        return new RuleDiagnostic(true, where, message);
    }

    public static RuleDiagnostic warning(String where, String message) {
        return new RuleDiagnostic(false, where, message);
    }

    /** "error at rules[2].pools: ..." — the form the log and the commands show. */
    public String describe() {
        return (isError ? "error" : "warning") + " at " + where + ": " + message;
    }
}
