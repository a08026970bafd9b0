package com.selradex.guardvillagerskins.client.rules;

import com.selradex.guardvillagerskins.client.skin.SkinDescriptor;

/** A catalog skin paired with its compiled selection weight. */
public record WeightedSkin(SkinDescriptor skin, double weight) implements PoolCandidate {

    @Override
    public String stableKey() {
        // Pools collapse duplicates by this key, so skins with equal descriptor keys count as one.
        return skin.stableKey();
    }

    @Override
    public long selectionHash64() {
        return skin.selectionHash64();
    }
}
