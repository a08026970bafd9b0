package com.selradex.guardvillagerskins.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.selradex.guardvillagerskins.client.ClientSkinService;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import tallestegg.guardvillagers.client.renderer.GuardRenderer;
import tallestegg.guardvillagers.entities.Guard;

/**
 * Brackets every Guard render with {@link ClientSkinService#beginRender} and
 * {@link ClientSkinService#endRender}, and answers the renderer's texture lookup with the
 * guard's skin.
 *
 * <p>The targets are Guard Villagers' overrides of the vanilla render and texture methods, named
 * as they are at run time.</p>
 */
@Mixin(GuardRenderer.class)
public abstract class GuardRendererMixin {

    /** Resolves the guard's decision and swaps in the slim model before anything is drawn. */
    @Inject(method = "m_7392_(Ltallestegg/guardvillagers/entities/Guard;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD"), remap = false)
    private void guardvillagerskins$beginRender(Guard guard, float entityYaw, float partialTicks, PoseStack poseStack,
                                                MultiBufferSource buffer, int packedLight, CallbackInfo ci) {
        ClientSkinService.get().beginRender((LivingEntityRendererAccessor) (Object) this, guard);
    }

    /** Puts the renderer's own model back and forgets the render's decision. */
    @Inject(method = "m_7392_(Ltallestegg/guardvillagers/entities/Guard;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("RETURN"), remap = false)
    private void guardvillagerskins$endRender(Guard guard, float entityYaw, float partialTicks, PoseStack poseStack,
                                              MultiBufferSource buffer, int packedLight, CallbackInfo ci) {
        ClientSkinService.get().endRender((LivingEntityRendererAccessor) (Object) this);
    }

    /** A guard with a skin is drawn with the skin's texture; any other keeps Guard Villagers' own. */
    @Inject(method = "m_5478_(Ltallestegg/guardvillagers/entities/Guard;)Lnet/minecraft/resources/ResourceLocation;",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void guardvillagerskins$skinTexture(Guard guard, CallbackInfoReturnable<ResourceLocation> cir) {
        LivingEntityRendererAccessor renderer = (LivingEntityRendererAccessor) (Object) this;
        ClientSkinService.get().textureFor(renderer.guardvillagerskins$getModel(), guard).ifPresent(cir::setReturnValue);
    }
}
