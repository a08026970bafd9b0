// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.world.item;

/** A bow. */
public class BowItem extends ProjectileWeaponItem {
}
