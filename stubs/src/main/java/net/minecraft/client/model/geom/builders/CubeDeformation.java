// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.client.model.geom.builders;

/** How much a mesh's cubes are grown; only the undeformed one is used. */
public final class CubeDeformation {

    public static final CubeDeformation f_171458_ = new CubeDeformation();

    private CubeDeformation() {
    }
}
