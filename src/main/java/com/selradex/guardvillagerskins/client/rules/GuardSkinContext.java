package com.selradex.guardvillagerskins.client.rules;

import java.util.Set;
import java.util.UUID;

/**
 * The immutable snapshot a rule is evaluated against.
 *
 * <p>Everything here is plain data; tags arrive already resolved to strings.
 *
 * <p>{@code null} fields mean "not gathered"; an empty tag set means "gathered, but none" or "not
 * gathered" alike.
 *
 * @param guardVariant lowercased variant string, {@code null} if not gathered
 * @param dimension    full dimension id, {@code null} if not gathered
 */
public record GuardSkinContext(UUID guardId, String guardVariant, String currentBiome,
        Set<String> currentBiomeTags, String dimension,
        String mainHandItem, Set<String> mainHandTags, Set<String> mainCategories,
        String offHandItem, Set<String> offHandTags, Set<String> offCategories,
        boolean hasShield) {

    public GuardSkinContext {
        // Null sets become empty and every set is copied, so the snapshot never shares a set with
        // the caller; Set.copyOf throws on a null element.
        currentBiomeTags = currentBiomeTags == null ? Set.of() : Set.copyOf(currentBiomeTags);
        mainHandTags = mainHandTags == null ? Set.of() : Set.copyOf(mainHandTags);
        offHandTags = offHandTags == null ? Set.of() : Set.copyOf(offHandTags);
        mainCategories = mainCategories == null ? Set.of() : Set.copyOf(mainCategories);
        offCategories = offCategories == null ? Set.of() : Set.copyOf(offCategories);
    }

    /** A snapshot with nothing gathered. */
    public static GuardSkinContext bare(UUID guardId) {
        // hasShield is false, matching nothing gathered.
        return new GuardSkinContext(guardId, null, null, Set.of(), null,
                null, Set.of(), Set.of(), null, Set.of(), Set.of(), false);
    }
}
