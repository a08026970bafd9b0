// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

/** A model an entity renderer draws with. */
public abstract class EntityModel<T extends Entity> {
}
