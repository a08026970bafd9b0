// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Draws one kind of entity. */
public abstract class EntityRenderer<T extends Entity> {

    public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
    }

    public abstract ResourceLocation m_5478_(T entity);
}
