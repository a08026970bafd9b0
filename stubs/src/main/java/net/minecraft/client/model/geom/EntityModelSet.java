// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.client.model.geom;

import java.util.Map;

import net.minecraft.client.model.geom.builders.LayerDefinition;

/** Every registered layer definition, baked on request. */
public class EntityModelSet {

    private final Map<ModelLayerLocation, LayerDefinition> roots;

    /** Harness-facing: the layer definitions registered this session. */
    public EntityModelSet(Map<ModelLayerLocation, LayerDefinition> roots) {
        this.roots = Map.copyOf(roots);
    }

    public ModelPart m_171103_(ModelLayerLocation layer) {
        LayerDefinition definition = roots.get(layer);
        if (definition == null) {
            throw new IllegalArgumentException("No model for layer " + layer);
        }
        return definition.bakeRoot();
    }
}
