// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.core;

/** A block position. */
public record BlockPos(int x, int y, int z) {
}
