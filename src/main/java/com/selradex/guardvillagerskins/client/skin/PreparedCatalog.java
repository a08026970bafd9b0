package com.selradex.guardvillagerskins.client.skin;

import com.selradex.guardvillagerskins.client.rules.PreparedRuleBook;

import java.util.List;

/**
 * One full scan, ready to swap in. The manager applies it on the render thread;
 * every {@link #skins} image not yet converted to a texture must be closed via
 * {@link #closeAll()} if the build is superseded or abandoned.
 */
public record PreparedCatalog(
        long requestId,
        List<PreparedSkin> skins,
        ScanSummary summary,
        PreparedRuleBook ruleBook) {
    public PreparedCatalog {
        // Shares the caller's PreparedSkin objects; a null list or element throws
        // NullPointerException.
        skins = List.copyOf(skins);
    }

    /** A scan result that carries no skins. */
    public static PreparedCatalog failedScan(long requestId, ScanSummary summary, PreparedRuleBook ruleBook) {
        return new PreparedCatalog(requestId, List.of(), summary, ruleBook);
    }

    public void closeAll() {
        for (PreparedSkin skin : skins) {
            // Skins already taken are skipped, so calling this more than once is harmless.
            skin.closeIfUnclaimed();
        }
    }
}
