package com.selradex.guardvillagerskins.client.skin;

import com.selradex.guardvillagerskins.client.rules.BoundRuleBook;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;

/**
 * One published catalog: its skins, the summary of the scan that found them, the rule book bound
 * to them and the texture locations they use. Immutable, so any thread may read it.
 */
public record SkinCatalogSnapshot(long generation, List<SkinDescriptor> skins, ScanSummary summary,
                                  BoundRuleBook ruleBook, Set<ResourceLocation> textures) {

    private static final SkinCatalogSnapshot EMPTY = of(0L, List.of(),
            new ScanSummary(true, 0, 0, 0, 0, List.of()), BoundRuleBook.empty());

    /** What is live before the first load: generation 0, no skins. */
    public static SkinCatalogSnapshot empty() {
        return EMPTY;
    }

    public static SkinCatalogSnapshot of(long generation, List<SkinDescriptor> skins, ScanSummary summary,
                                         BoundRuleBook ruleBook) {
        // The textures are what the manager compares to release the ones a new catalog drops.
        return new SkinCatalogSnapshot(generation, List.copyOf(skins), summary, ruleBook,
                skins.stream().map(SkinDescriptor::texture).collect(Collectors.toUnmodifiableSet()));
    }

    public int size() {
        return skins.size();
    }

    public boolean hasSkins() {
        return !skins.isEmpty();
    }
}
