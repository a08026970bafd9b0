// Stand-in for Guard Villagers: only what this mod and the harness call.
package tallestegg.guardvillagers.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

import tallestegg.guardvillagers.client.models.GuardSteveModel;
import tallestegg.guardvillagers.configuration.GuardConfig;
import tallestegg.guardvillagers.entities.Guard;

/** Draws guards: the villager-shaped model, or the player-shaped one with guardSteve, then the variant overlay. */
public class GuardRenderer extends LivingEntityRenderer<Guard, HumanoidModel<Guard>> {

    public static final ModelLayerLocation GUARD = new ModelLayerLocation(new ResourceLocation("guardvillagers", "guard"), "main");
    public static final ModelLayerLocation GUARD_STEVE = new ModelLayerLocation(new ResourceLocation("guardvillagers", "guard_steve"), "main");

    /** Harness-facing: picks its model from {@link GuardConfig#guardSteve} as it is now. */
    public GuardRenderer(EntityModelSet models) {
        // Minecraft's LivingEntityRenderer is also given a renderer-provider context and a shadow
        // radius; this stub passes only the model.
        super(GuardConfig.guardSteve ? new GuardSteveModel(models.m_171103_(GUARD_STEVE)) : new HumanoidModel<>(models.m_171103_(GUARD)));
        addLayer(new GuardVariantLayer(this));
    }

    /** Harness-facing: the layers Guard Villagers registers in the game, for the harness's model set. */
    public static Map<ModelLayerLocation, LayerDefinition> layerDefinitions() {
        return Map.of(GUARD, LayerDefinition.m_171565_(new MeshDefinition(false), 64, 64),
                GUARD_STEVE, LayerDefinition.m_171565_(PlayerModel.m_170825_(CubeDeformation.f_171458_, false), 64, 64));
    }

    @Override
    public void m_7392_(Guard guard, float entityYaw, float partialTicks, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        super.m_7392_(guard, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(Guard guard) {
        return new ResourceLocation("guardvillagers", GuardConfig.guardSteve
                ? "textures/entity/guard/guard_steve.png"
                : "textures/entity/guard/guard_" + guard.getGuardVariant() + ".png");
    }

    /** The biome variant's uniform, drawn over the body. */
    public static class GuardVariantLayer extends RenderLayer<Guard, HumanoidModel<Guard>> {

        public GuardVariantLayer(GuardRenderer renderer) {
            super(renderer);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, Guard guard,
                float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw,
                float headPitch) {
            // Minecraft's MultiBufferSource only hands out a vertex consumer per render type; this
            // draw call, taking a name, model and texture, exists only in this stub.
            buffer.draw("overlay", getParentModel(),
                    new ResourceLocation("guardvillagers", "textures/entity/guard/variant/" + guard.getGuardVariant() + ".png"));
        }
    }
}
