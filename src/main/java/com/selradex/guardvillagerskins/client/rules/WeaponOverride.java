package com.selradex.guardvillagerskins.client.rules;

import java.util.List;
import java.util.Set;

/**
 * An ordered patch over the built-in item classification.
 *
 * <p>Overrides adjust the derived category set rather than replacing it, so a single modded weapon
 * can join {@code melee} without losing its {@code ranged} base.
 */
public record WeaponOverride(String id, int priority, int declarationOrder,
                             List<IdSelector> items,
                             Set<String> addCategories,
                             Set<String> removeCategories) {

    /**
     * Immutable copies. A null collection or null element throws.
     */
    public WeaponOverride {
        items = List.copyOf(items);
        addCategories = Set.copyOf(addCategories);
        removeCategories = Set.copyOf(removeCategories);
    }

    /**
     * Matches when any selector matches. An empty item list matches nothing.
     */
    public boolean matches(String itemId, Set<String> itemTags) {
        for (IdSelector selector : items) {
            if (selector.matches(itemId, itemTags)) {
                return true;
            }
        }
        return false;
    }

    /** Whether classification must collect item tags before consulting this override. */
    public boolean needsTags() {
        // Lets classification skip reading tags when no selector uses them.
        for (IdSelector selector : items) {
            if (selector.needsTags()) {
                return true;
            }
        }
        return false;
    }
}
