// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.world.item;

/** A weapon that shoots projectiles. */
public class ProjectileWeaponItem extends Item {
}
