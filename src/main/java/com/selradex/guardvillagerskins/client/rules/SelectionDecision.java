package com.selradex.guardvillagerskins.client.rules;

import com.selradex.guardvillagerskins.client.skin.SkinDescriptor;

import java.util.List;

/**
 * The result object a skin-selection request produces.
 *
 * <p>{@code skin == null} means "let upstream tell the guard what to wear".
 */
public record SelectionDecision(SkinDescriptor skin, String ruleId, List<String> pools, int candidateCount,
                                OverlayPolicy overlay, DecisionReason reason) {

    /**
     * Same shape as the engine's no-match upstream resolution.
     */
    public static final SelectionDecision UPSTREAM = new SelectionDecision(
            null, null, List.of(), 0, OverlayPolicy.INHERIT, DecisionReason.NO_MATCH_UPSTREAM);

    /**
     * List.copyOf rejects a null list or null ids.
     */
    public SelectionDecision {
        pools = List.copyOf(pools);
    }

    /** A flat-mode decision: there is never a rule, an id, or an overlay inversion. */
    public static SelectionDecision flat(SkinDescriptor skin, int candidateCount) {
        return new SelectionDecision(skin, null, List.of(), candidateCount, OverlayPolicy.INHERIT,
                DecisionReason.FLAT);
    }

    /** Converts an engine resolution into the runtime decision. */
    public static SelectionDecision of(RuleEngine.Resolution<WeightedSkin> resolution) {
        // An upstream resolution carries no WeightedSkin, so the descriptor stays null as well.
        WeightedSkin skin = resolution.skin();
        return new SelectionDecision(skin == null ? null : skin.skin(), resolution.ruleId(),
                resolution.poolIds(), resolution.candidateCount(), resolution.overlay(),
                resolution.reason());
    }

    public boolean hasSkin() {
        return skin != null;
    }

    /**
     * Whether the guard overlay must be suppressed for the guard this decision renders.
     *
     * <p>A decision without a skin never suppresses. {@link OverlayPolicy#INHERIT} defers to the
     * global overlay setting.
     */
    public boolean suppressesOverlay(boolean globalApplyOverlay) {
        if (skin == null) {
            return false;
        }
        return switch (overlay) {
            case HIDE -> true;
            case SHOW -> false;
            // INHERIT suppresses only when the global setting turns the overlay off.
            case INHERIT -> !globalApplyOverlay;
        };
    }
}
