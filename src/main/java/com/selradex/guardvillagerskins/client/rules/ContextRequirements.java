/*
 * Records which parts of a guard's context a rule book reads, as nine independent flags. merge ORs
 * two records together, and Collector lets code raise flags one call at a time and then build a
 * record. Flags are only ever raised and never cleared, so requirements grow as more selectors are
 * collected. Each tag flag sits beside the matching item or biome flag, and the Collector's need
 * methods set both together.
 */
package com.selradex.guardvillagerskins.client.rules;

/**
 * Which bits of entity context a rule book consults.
 *
 * <p>Tag fields record <em>whether any selector needs tag data</em>, so a book that matches by id
 * alone does not read tags it never uses.
 */
public record ContextRequirements(boolean guardVariant, boolean currentBiome,
        boolean currentBiomeTags, boolean dimension, boolean mainHandItem, boolean mainHandTags,
        boolean offHandItem, boolean offHandTags, boolean shield) {

    /** No context at all. */
    public static final ContextRequirements NONE = new ContextRequirements(false, false, false, false,
            false, false, false, false, false);

    /** Everything. */
    public static final ContextRequirements ALL = new ContextRequirements(true, true, true, true, true,
            true, true, true, true);

    /**
     * Relies on record equality, so this is true only when all nine flags are false.
     */
    public boolean isEmpty() {
        return equals(NONE);
    }

    /** Union — requirements are additive. */
    public ContextRequirements merge(ContextRequirements other) {
        // Each flag is ORed, so merging with NONE leaves a record unchanged, merging with ALL
        // gives ALL, and the order of the two operands does not matter.
        return new ContextRequirements(
                guardVariant || other.guardVariant,
                currentBiome || other.currentBiome,
                currentBiomeTags || other.currentBiomeTags,
                dimension || other.dimension,
                mainHandItem || other.mainHandItem,
                mainHandTags || other.mainHandTags,
                offHandItem || other.offHandItem,
                offHandTags || other.offHandTags,
                shield || other.shield);
    }

    /** Accumulates requirements flag by flag before building the immutable record. */
    public static final class Collector {

        /**
         * Every flag starts false and the need methods only ever set flags to true, so the order
         * of calls never changes what build returns.
         */
        private boolean guardVariant;
        private boolean currentBiome;
        private boolean currentBiomeTags;
        private boolean dimension;
        private boolean mainHandItem;
        private boolean mainHandTags;
        private boolean offHandItem;
        private boolean offHandTags;
        private boolean shield;

        public Collector needGuardVariant() {
            guardVariant = true;
            return this;
        }

        /**
         * The tag flag is ORed in, so a call with false cannot undo an earlier call with true:
         * needCurrentBiome(true) then needCurrentBiome(false) still leaves currentBiomeTags true.
         */
        public Collector needCurrentBiome(boolean tags) {
            currentBiome = true;
            currentBiomeTags |= tags;
            return this;
        }

        public Collector needDimension() {
            dimension = true;
            return this;
        }

        public Collector needMainHand(boolean tags) {
            mainHandItem = true;
            mainHandTags |= tags;
            return this;
        }

        public Collector needOffHand(boolean tags) {
            offHandItem = true;
            offHandTags |= tags;
            return this;
        }

        public Collector needShield() {
            shield = true;
            return this;
        }

        /** Both hands at once. */
        public Collector needBothHands(boolean tags) {
            // Passes the same tag choice to both hands, so a tag-based selector on either hand
            // raises both hands' tag flags.
            return needMainHand(tags).needOffHand(tags);
        }

        /**
         * Takes a snapshot of the current flags, and the collector stays usable afterwards, so a
         * later build also carries every flag raised before this one.
         */
        public ContextRequirements build() {
            return new ContextRequirements(guardVariant, currentBiome, currentBiomeTags, dimension,
                    mainHandItem, mainHandTags, offHandItem, offHandTags, shield);
        }
    }
}
