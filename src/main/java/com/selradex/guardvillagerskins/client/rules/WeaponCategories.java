package com.selradex.guardvillagerskins.client.rules;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The weapon-category vocabulary, and the translation from a held item to its base categories
 * plus any weapon override adjustments.
 *
 * <p>Categories form a small <em>set</em> rather than a single enum value because a trident is both
 * melee and ranged, and {@code category = "melee"} should match it.
 */
public final class WeaponCategories {

    public static final String EMPTY = "empty";
    public static final String SWORD = "sword";
    public static final String AXE = "axe";
    public static final String BOW = "bow";
    public static final String CROSSBOW = "crossbow";
    public static final String TRIDENT = "trident";
    public static final String SHIELD = "shield";
    public static final String MELEE = "melee";
    public static final String RANGED = "ranged";
    public static final String OTHER = "other";
    public static final String WEAPONLESS = "weaponless";

    public static final Set<String> BUILT_IN = Set.of(EMPTY, SWORD, AXE, BOW, CROSSBOW, TRIDENT,
            SHIELD, MELEE, RANGED, OTHER, WEAPONLESS);

    private WeaponCategories() {}

    /** The category set for one {@link WeaponKind} before any override is applied. */
    public static Set<String> base(WeaponKind kind) {
        // This is an exhaustive switch expression, so adding a WeaponKind constant fails to
        // compile until it is mapped here.
        return switch (kind) {
            case EMPTY -> Set.of(EMPTY);
            case SWORD -> Set.of(SWORD, MELEE);
            case AXE -> Set.of(AXE, MELEE);
            case BOW -> Set.of(BOW, RANGED);
            case CROSSBOW -> Set.of(CROSSBOW, RANGED);
            case TRIDENT -> Set.of(TRIDENT, MELEE, RANGED);
            // A shield gives neither melee nor ranged, so a shield alone leaves a guard
            // weaponless.
            case SHIELD -> Set.of(SHIELD);
            case RANGED_OTHER -> Set.of(RANGED);
            case OTHER -> Set.of(OTHER);
        };
    }

    /**
     * Applies matching overrides in {@code (priority desc, declarationOrder asc)} order. Returns
     * {@code base} unchanged (the same instance) when nothing matches.
     */
    public static Set<String> applyOverrides(Set<String> base, String itemId, Set<String> itemTags,
                                             List<WeaponOverride> overrides) {
        if (overrides == null || overrides.isEmpty()) {
            return base;
        }
        Set<String> adjusted = null;
        // Within one override, adds apply before removes, so a category in both lists ends up
        // removed. A later, lower-priority override can add it back.
        for (WeaponOverride override : sorted(overrides)) {
            if (!override.matches(itemId, itemTags)) {
                continue;
            }
            // The copy is made lazily, so a call with no match allocates nothing and returns base
            // itself.
            if (adjusted == null) {
                adjusted = new LinkedHashSet<>(base);
            }
            adjusted.addAll(override.addCategories());
            adjusted.removeAll(override.removeCategories());
        }
        return adjusted == null ? base : Set.copyOf(adjusted);
    }

    /** {@code (priority desc, declarationOrder asc)} — numeric, never lexicographic. */
    public static List<WeaponOverride> sorted(List<WeaponOverride> overrides) {
        return overrides.stream()
                .sorted(Comparator.comparingInt(WeaponOverride::priority).reversed()
                        .thenComparingInt(WeaponOverride::declarationOrder))
                .toList();
    }

    /**
     * A guard is weaponless when neither hand carries a melee or ranged weapon. The {@code empty}
     * hand counts as weaponless, so an unarmed guard is weaponless and an armed one is not.
     */
    public static boolean isWeaponless(Set<String> main, Set<String> off) {
        return !isArmed(main) && !isArmed(off);
    }

    /** Adds the synthesized {@link #WEAPONLESS} category when {@code weaponless} is set. */
    public static Set<String> withWeaponless(Set<String> categories, boolean weaponless) {
        if (!weaponless) {
            // Returns the same instance when nothing needs adding.
            return categories;
        }
        Set<String> out = new LinkedHashSet<>(categories);
        out.add(WEAPONLESS);
        return Set.copyOf(out);
    }

    private static boolean isArmed(Set<String> categories) {
        // A null set counts as unarmed.
        return categories != null && (categories.contains(MELEE) || categories.contains(RANGED));
    }
}
