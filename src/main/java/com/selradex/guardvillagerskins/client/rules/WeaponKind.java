package com.selradex.guardvillagerskins.client.rules;

/** The weapon-relevant classes of item a guard may hold. */
public enum WeaponKind {
    /** No item in the hand slot. */
    EMPTY,
    SWORD,
    AXE,
    BOW,
    CROSSBOW,
    TRIDENT,
    /**
     * Maps to no melee or ranged category, so it counts as weaponless.
     */
    SHIELD,
    /** A {@code ProjectileWeaponItem} other than a bow or crossbow. */
    RANGED_OTHER,
    /** A non-empty, non-weapon item (food, tools, etc.). */
    OTHER
}
