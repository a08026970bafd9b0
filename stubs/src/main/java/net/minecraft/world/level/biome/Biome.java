// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.world.level.biome;

/** A biome; only its holder's key and tags are read. */
public final class Biome {

    private Biome() {
    }
}
