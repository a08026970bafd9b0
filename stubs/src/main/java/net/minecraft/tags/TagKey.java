// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

/** Names a tag. */
public record TagKey<T>(ResourceLocation f_203868_) {
}
