/*
 * Reads the context a guard's rules can key on, and each read is gated by ContextRequirements.
 * signature and matches capture the biome holder, the dimension key and the hand items, and
 * compare them by identity, which makes change detection cheap. context builds the full
 * GuardSkinContext from string ids, tags and weapon categories. The private helpers return null
 * for anything the requirements do not ask for, so stored signatures and fresh reads line up field
 * for field.
 */
package com.selradex.guardvillagerskins.client.rules;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

import tallestegg.guardvillagers.entities.Guard;

/**
 * Reads the world state a rule can key on out of a guard, honouring the {@link ContextRequirements}
 * the book declared so an equipment-only file never pays for data it cannot use.
 */
public final class GuardContextResolver {

    private GuardContextResolver() {}

    /** Whether a stamped signature still describes the guard, without allocating one. */
    public static boolean matches(Guard guard, ContextRequirements requirements,
            ContextSignature cached) {
        // With no stamped signature, the guard always counts as changed.
        if (cached == null) {
            return false;
        }
        // Uses the same helpers as signature, so any field left out by the requirements is null on
        // both sides and compares equal.
        return cached.matches(variant(guard, requirements), biome(guard, requirements),
                dimension(guard, requirements),
                handItem(guard.m_21205_(), needsMainHand(requirements)),
                handItem(guard.m_21206_(), needsOffHand(requirements)));
    }

    public static ContextSignature signature(Guard guard, ContextRequirements requirements) {
        return new ContextSignature(variant(guard, requirements), biome(guard, requirements),
                dimension(guard, requirements),
                handItem(guard.m_21205_(), needsMainHand(requirements)),
                handItem(guard.m_21206_(), needsOffHand(requirements)));
    }

    public static GuardSkinContext context(Guard guard, ContextRequirements requirements,
            PreparedRuleBook book) {
        String variant = variant(guard, requirements);

        String biomeId = null;
        Set<String> biomeTags = Set.of();
        // biomeId stays null if the biome is not required, the level is null, or m_203543_ yields
        // no key.
        if (requirements.currentBiome()) {
            Holder<Biome> biome = biome(guard, requirements);
            if (biome != null) {
                biomeId = biome.m_203543_()
                        .map(key -> key.m_135782_().toString())
                        .orElse(null);
                // Biome tags are gathered only when both the biome flag and the biome tag flag are
                // set, otherwise the set stays empty.
                if (requirements.currentBiomeTags()) {
                    biomeTags = tagsOf(biome);
                }
            }
        }

        String dimensionId = null;
        if (requirements.dimension()) {
            ResourceKey<Level> dimension = dimension(guard, requirements);
            if (dimension != null) {
                dimensionId = dimension.m_135782_().toString();
            }
        }

        // A shield requirement forces both hands to be read, because shield presence is worked out
        // from the hand categories.
        boolean readMain = needsMainHand(requirements);
        boolean readOff = needsOffHand(requirements);
        // An unread hand keeps ItemStack.f_41583_, a null id, no tags and kind EMPTY.
        ItemStack mainStack = readMain ? guard.m_21205_() : ItemStack.f_41583_;
        ItemStack offStack = readOff ? guard.m_21206_() : ItemStack.f_41583_;

        String mainId = readMain ? WeaponClassifier.idOf(mainStack) : null;
        String offId = readOff ? WeaponClassifier.idOf(offStack) : null;
        Set<String> mainTags = readMain && requirements.mainHandTags()
                ? WeaponClassifier.tagsOf(mainStack) : Set.of();
        Set<String> offTags = readOff && requirements.offHandTags()
                ? WeaponClassifier.tagsOf(offStack) : Set.of();

        WeaponKind mainKind = readMain ? WeaponClassifier.kindOf(mainStack) : WeaponKind.EMPTY;
        WeaponKind offKind = readOff ? WeaponClassifier.kindOf(offStack) : WeaponKind.EMPTY;

        // Categories start from the stack's WeaponKind and are then adjusted by the book's weapon
        // overrides, using the hand's id and tags.
        Set<String> mainCategories = WeaponCategories.applyOverrides(
                WeaponCategories.base(mainKind), mainId, mainTags, book.weaponOverrides());
        Set<String> offCategories = WeaponCategories.applyOverrides(
                WeaponCategories.base(offKind), offId, offTags, book.weaponOverrides());

        // Weaponless is tested only if at least one hand was read, so a book that needs no hands
        // never marks a guard weaponless.
        boolean weaponless = (readMain || readOff)
                && WeaponCategories.isWeaponless(mainCategories, offCategories);
        mainCategories = WeaponCategories.withWeaponless(mainCategories, weaponless);
        offCategories = WeaponCategories.withWeaponless(offCategories, weaponless);

        // The result is false unless shield was required, and it also sees SHIELD categories that
        // weapon overrides added.
        boolean hasShield = requirements.shield()
                && (mainCategories.contains(WeaponCategories.SHIELD)
                        || offCategories.contains(WeaponCategories.SHIELD));

        return new GuardSkinContext(guard.m_20148_(), variant, biomeId, biomeTags, dimensionId,
                mainId, mainTags, mainCategories, offId, offTags, offCategories, hasShield);
    }

    private static String variant(Guard guard, ContextRequirements requirements) {
        if (!requirements.guardVariant()) {
            return null;
        }
        String variant = guard.getGuardVariant();
        // The variant is trimmed and lowercased under Locale.ROOT, so it can match lowercased
        // selector text, and a null variant stays null.
        return variant == null ? null : variant.trim().toLowerCase(Locale.ROOT);
    }

    private static Holder<Biome> biome(Guard guard, ContextRequirements requirements) {
        if (!requirements.currentBiome()) {
            return null;
        }
        var level = guard.m_9236_();
        // A null level yields a null biome rather than an exception.
        return level == null ? null : level.m_204166_(guard.m_20183_());
    }

    private static ResourceKey<Level> dimension(Guard guard, ContextRequirements requirements) {
        if (!requirements.dimension()) {
            return null;
        }
        var level = guard.m_9236_();
        return level == null ? null : level.m_46472_();
    }

    private static Item handItem(ItemStack stack, boolean required) {
        if (!required) {
            return null;
        }
        // A required hand always gives a non-null item: a null stack, or one where m_41619_ is
        // true, maps to Items.f_41852_.
        return stack == null || stack.m_41619_() ? Items.f_41852_ : stack.m_41720_();
    }

    private static boolean needsMainHand(ContextRequirements requirements) {
        // Shield implies reading both hands, and needsOffHand follows the same rule.
        return requirements.mainHandItem() || requirements.shield();
    }

    private static boolean needsOffHand(ContextRequirements requirements) {
        return requirements.offHandItem() || requirements.shield();
    }

    private static Set<String> tagsOf(Holder<Biome> biome) {
        Set<String> tags = new LinkedHashSet<>();
        // Tag ids are kept as strings in the holder's order, and any duplicates collapse in the
        // set.
        biome.m_203616_().map(TagKey::f_203868_).forEach(id -> tags.add(id.toString()));
        return tags;
    }
}
