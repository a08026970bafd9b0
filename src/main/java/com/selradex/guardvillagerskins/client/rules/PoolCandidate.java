package com.selradex.guardvillagerskins.client.rules;

import com.selradex.guardvillagerskins.client.skin.StableSkinSelector;

/** A selector candidate with its weight in the pool it was drawn from. */
public interface PoolCandidate extends StableSkinSelector.Candidate {
    double weight();
}
