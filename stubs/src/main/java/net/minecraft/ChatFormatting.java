// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft;

/** Chat colours; they do not change a component's text. */
public enum ChatFormatting {
    DARK_GRAY, GOLD, GRAY, GREEN, RED, WHITE, YELLOW
}
