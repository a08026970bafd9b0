package com.selradex.guardvillagerskins.client.skin;

import java.util.List;

/**
 * The outcome of one scan. {@code rootReadable == false} means the scan failed
 * and the previously live catalogue was kept; in that case {@code accepted} is 0.
 */
public record ScanSummary(
        boolean rootReadable,
        int accepted,
        int classic,
        int slim,
        int rejected,
        List<ScanDiagnostic> diagnostics) {
    public ScanSummary {
        // Copied so later changes to the caller's list cannot alter a published summary.
        diagnostics = List.copyOf(diagnostics);
    }

    /** The result of a root that could not be read at all. */
    public static ScanSummary unreadableRoot(ScanDiagnostic cause) {
        return unreadableRoot(List.of(cause));
    }

    /** {@code rejected} counts the supplied causes, not a single fixed value. */
    public static ScanSummary unreadableRoot(List<ScanDiagnostic> causes) {
        // accepted, classic and slim are always 0; an empty cause list gives rejected 0.
        return new ScanSummary(false, 0, 0, 0, causes.size(), causes);
    }
}
