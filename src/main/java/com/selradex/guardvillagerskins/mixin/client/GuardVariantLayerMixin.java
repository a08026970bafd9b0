package com.selradex.guardvillagerskins.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.selradex.guardvillagerskins.client.ClientSkinService;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tallestegg.guardvillagers.client.renderer.GuardRenderer;
import tallestegg.guardvillagers.entities.Guard;

/**
 * Decides whether Guard Villagers' biome-variant overlay survives on top of a
 * custom skin.
 *
 * <p>The variant overlay is the biome-specific texture Guard Villagers draws on
 * every Guard. It is a full-body texture, so leaving it on would cover the
 * assigned skin. Whether it is skipped for a given Guard is decided by
 * {@link ClientSkinService#shouldSuppressVariantOverlay}.</p>
 */
@Mixin(GuardRenderer.GuardVariantLayer.class)
public abstract class GuardVariantLayerMixin {

    /**
     * Runs at HEAD, so cancelling skips the whole overlay draw for this Guard. The descriptor must
     * match the Guard Villagers render signature exactly for the injection to apply.
     */
    @Inject(method = "m_6494_(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILtallestegg/guardvillagers/entities/Guard;FFFFFF)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void guardvillagerskins$controlVariantOverlay(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                                          Guard guard, float limbSwing, float limbSwingAmount,
                                                          float partialTicks, float ageInTicks, float netHeadYaw,
                                                          float headPitch, CallbackInfo ci) {
        // Decided for each Guard on every render call. Cancelling drops only this layer; the body
        // and other layers are still drawn.
        if (ClientSkinService.get().shouldSuppressVariantOverlay(guard)) {
            ci.cancel();
        }
    }
}
