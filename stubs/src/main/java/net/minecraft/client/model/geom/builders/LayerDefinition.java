// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

/** A mesh and its texture size, ready to bake. */
public final class LayerDefinition {

    private final MeshDefinition mesh;

    private LayerDefinition(MeshDefinition mesh) {
        this.mesh = mesh;
    }

    public static LayerDefinition m_171565_(MeshDefinition mesh, int textureWidth, int textureHeight) {
        return new LayerDefinition(mesh);
    }

    public ModelPart bakeRoot() {
        return new ModelPart(mesh.slim);
    }
}
