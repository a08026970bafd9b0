// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.client.model.geom.builders;

/** A model's mesh; it only remembers whether its arms are slim. */
public class MeshDefinition {

    final boolean slim;

    public MeshDefinition(boolean slim) {
        this.slim = slim;
    }
}
