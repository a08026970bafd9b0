// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.client.model.geom;

/** A baked model tree; it only remembers whether its mesh had slim arms. */
public final class ModelPart {

    private final boolean slim;

    public ModelPart(boolean slim) {
        this.slim = slim;
    }

    /** Harness-facing: whether the mesh this was baked from had slim arms. */
    public boolean isSlim() {
        return slim;
    }
}
