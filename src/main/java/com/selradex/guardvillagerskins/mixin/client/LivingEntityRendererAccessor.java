package com.selradex.guardvillagerskins.mixin.client;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read/write access to the model a {@link LivingEntityRenderer}
 * draws with.
 */
@Mixin(LivingEntityRenderer.class)
public interface LivingEntityRendererAccessor {

    /**
     * Loosely typed to sidestep capturing the model's type parameter;
     * callers that need the typed model must check the runtime class first.
     */
    @Accessor("model")
    EntityModel<?> guardvillagerskins$getModel();

    /** Replaces the renderer's model. */
    @Accessor("model")
    void guardvillagerskins$setModel(EntityModel<?> model);
}
