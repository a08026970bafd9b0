package com.selradex.guardvillagerskins.client.rules;

import java.util.List;
import java.util.Set;

/**
 * A rule's {@code when}: every part that is set must match, and within a part any one value does.
 * Empty lists and null flags set nothing, so such a condition matches every guard. A context field
 * that was not gathered (null) never matches a part that reads it.
 */
public record RuleCondition(List<String> variants, List<IdSelector> biomes, List<IdSelector> dimensions,
        Hand mainHand, Hand offHand, Boolean shield, Boolean weaponless) {

    /** One hand's part: its item (ids or tags) and its weapon categories. */
    public record Hand(List<IdSelector> items, Set<String> categories) {

        public Hand {
            items = List.copyOf(items);
            categories = Set.copyOf(categories);
        }

        boolean matches(String item, Set<String> tags, Set<String> held) {
            // An empty hand has no item id, so only a category such as "empty" can match it.
            return (items.isEmpty() || item != null && anyMatch(items, item, tags))
                    && (categories.isEmpty() || categories.stream().anyMatch(held::contains));
        }

        boolean isSet() {
            return !items.isEmpty() || !categories.isEmpty();
        }
    }

    public RuleCondition {
        variants = List.copyOf(variants);
        biomes = List.copyOf(biomes);
        dimensions = List.copyOf(dimensions);
    }

    public boolean matches(GuardSkinContext context) {
        return (variants.isEmpty()
                        || context.guardVariant() != null && variants.contains(context.guardVariant()))
                && (biomes.isEmpty() || context.currentBiome() != null
                        && anyMatch(biomes, context.currentBiome(), context.currentBiomeTags()))
                && (dimensions.isEmpty() || context.dimension() != null
                        && anyMatch(dimensions, context.dimension(), Set.of()))
                && mainHand.matches(context.mainHandItem(), context.mainHandTags(), context.mainCategories())
                && offHand.matches(context.offHandItem(), context.offHandTags(), context.offCategories())
                && (shield == null || shield == context.hasShield())
                // The resolver marks both hands weaponless alike, so one hand tells.
                && (weaponless == null
                        || weaponless == context.mainCategories().contains(WeaponCategories.WEAPONLESS));
    }

    /**
     * Adds the context this condition reads. Categories come from weapon overrides too, so they
     * need the hand's tags when {@code overrideTags}: some override matches items by tag.
     */
    void collect(ContextRequirements.Collector collector, boolean overrideTags) {
        if (!variants.isEmpty()) {
            collector.needGuardVariant();
        }
        if (!biomes.isEmpty()) {
            collector.needCurrentBiome(biomes.stream().anyMatch(IdSelector::needsTags));
        }
        if (!dimensions.isEmpty()) {
            collector.needDimension();
        }
        if (mainHand.isSet()) {
            collector.needMainHand(needsTags(mainHand, overrideTags));
        }
        if (offHand.isSet()) {
            collector.needOffHand(needsTags(offHand, overrideTags));
        }
        if (shield != null) {
            collector.needShield();
        }
        // Weaponless and shield are concluded from both hands' categories.
        if (shield != null || weaponless != null || mainHand.categories().contains(WeaponCategories.WEAPONLESS)
                || offHand.categories().contains(WeaponCategories.WEAPONLESS)) {
            collector.needBothHands(overrideTags);
        }
    }

    private static boolean needsTags(Hand hand, boolean overrideTags) {
        return hand.items().stream().anyMatch(IdSelector::needsTags)
                || overrideTags && !hand.categories().isEmpty();
    }

    private static boolean anyMatch(List<IdSelector> selectors, String id, Set<String> tags) {
        return selectors.stream().anyMatch(selector -> selector.matches(id, tags));
    }
}
