// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

/** Draws a living entity's body with its model and texture, then each of its layers. */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {

    protected M f_115290_;
    private final List<RenderLayer<T, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(M model) {
        this.f_115290_ = model;
    }

    public void addLayer(RenderLayer<T, M> layer) {
        layers.add(layer);
    }

    public M getModel() {
        return f_115290_;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        buffer.draw("body", f_115290_, m_5478_(entity));
        for (RenderLayer<T, M> layer : layers) {
            layer.m_6494_(poseStack, buffer, packedLight, entity, 0f, 0f, partialTicks, 0f, 0f, 0f);
        }
    }
}
