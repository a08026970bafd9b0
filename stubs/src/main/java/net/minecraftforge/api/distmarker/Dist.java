// Stand-in for Forge 47 (1.20.1), written from its callers: only the members this mod and the harness call.
package net.minecraftforge.api.distmarker;

/** The physical side. */
public enum Dist {
    CLIENT
}
