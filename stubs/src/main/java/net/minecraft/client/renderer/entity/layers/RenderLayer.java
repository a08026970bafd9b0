// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

/** Something drawn over an entity's body, with its renderer's current model. */
public abstract class RenderLayer<T extends LivingEntity, M extends EntityModel<T>> {

    private final LivingEntityRenderer<T, M> renderer;

    protected RenderLayer(LivingEntityRenderer<T, M> renderer) {
        this.renderer = renderer;
    }

    public M getParentModel() {
        return renderer.getModel();
    }

    public abstract void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity,
            float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw,
            float headPitch);
}
