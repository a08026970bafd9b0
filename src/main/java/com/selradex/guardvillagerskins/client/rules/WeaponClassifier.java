package com.selradex.guardvillagerskins.client.rules;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraftforge.common.ToolActions;

/**
 * Maps a live {@link ItemStack} to its {@link WeaponKind}, registry id and tags.
 *
 * <p>Each item is first compared with the vanilla item classes, falling back to tool actions for
 * modded tools that declare them. Among the tool actions the shield is checked first.
 */
public final class WeaponClassifier {

    private WeaponClassifier() {}

    public static WeaponKind kindOf(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return WeaponKind.EMPTY;
        }
        Item item = stack.m_41720_();

        // Vanilla classes are tested before tool actions, so a vanilla weapon never reaches the
        // modded checks.
        if (item instanceof SwordItem) {
            return WeaponKind.SWORD;
        }
        if (item instanceof AxeItem) {
            return WeaponKind.AXE;
        }
        // Bow and crossbow are tested before the ProjectileWeaponItem check below, which would
        // otherwise class them as RANGED_OTHER.
        if (item instanceof BowItem) {
            return WeaponKind.BOW;
        }
        if (item instanceof CrossbowItem) {
            return WeaponKind.CROSSBOW;
        }
        if (item instanceof TridentItem) {
            return WeaponKind.TRIDENT;
        }
        if (item instanceof ShieldItem) {
            return WeaponKind.SHIELD;
        }

        // Tool-action fallbacks for modded tools. Shield first, so a modded shield cannot then
        // satisfy SWORD_SWEEP/AXE_DIG through its declared tool actions.
        if (stack.canPerformAction(ToolActions.SHIELD_BLOCK)) {
            return WeaponKind.SHIELD;
        }
        if (stack.canPerformAction(ToolActions.SWORD_SWEEP)) {
            return WeaponKind.SWORD;
        }
        if (stack.canPerformAction(ToolActions.AXE_DIG)) {
            return WeaponKind.AXE;
        }
        // Tested after the tool actions, so a projectile weapon that declares SWORD_SWEEP or
        // AXE_DIG is classed as melee.
        if (item instanceof ProjectileWeaponItem) {
            return WeaponKind.RANGED_OTHER;
        }
        return WeaponKind.OTHER;
    }

    public static String idOf(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            // A null or empty stack has no id.
            return null;
        }
        return BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
    }

    /** The item's own tags, as strings. */
    public static Set<String> tagsOf(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return Set.of();
        }
        Set<String> tags = new LinkedHashSet<>();
        stack.m_204131_().map(key -> key.f_203868_().toString()).forEach(tags::add);
        // Returns a mutable, insertion-ordered set, unlike the immutable sets elsewhere in this
        // package.
        return tags;
    }
}
