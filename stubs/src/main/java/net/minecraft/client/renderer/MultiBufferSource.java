// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.client.renderer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;

/** Where renderers draw; the harness implements it to record each draw. */
public interface MultiBufferSource {

    /** Harness-facing: one part of an entity drawn with the model and the texture. */
    void draw(String part, EntityModel<?> model, ResourceLocation texture);
}
