// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/** Names one layer of a model. */
public record ModelLayerLocation(ResourceLocation model, String layer) {

    @Override
    public String toString() {
        return model + "#" + layer;
    }
}
