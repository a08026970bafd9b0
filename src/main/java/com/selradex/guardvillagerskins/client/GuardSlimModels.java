package com.selradex.guardvillagerskins.client;

import com.selradex.guardvillagerskins.GuardVillagerSkins;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.EntityRenderersEvent;

import tallestegg.guardvillagers.client.models.GuardSteveModel;

/**
 * Client-side registration of the slim (Alex-arms) Guard model.
 *
 * <p>We register our own layer location and bake one {@code GuardSteveModel} from it so slim
 * skins can swap it in at render time without touching the renderer's own model.</p>
 *
 * <p>The mesh is the vanilla {@link PlayerModel} mesh built with its
 * second argument ({@code slim}) set to true.</p>
 */
public final class GuardSlimModels {

    /**
     * Dedicated layer location in this mod's namespace.
     */
    public static final ModelLayerLocation SLIM_LAYER =
            new ModelLayerLocation(new ResourceLocation(GuardVillagerSkins.MOD_ID, "guard_steve_slim"), "main");

    /**
     * Null until AddLayers bakes it, and again after a failed bake.
     */
    private static GuardSteveModel slimModel;
    /**
     * Limits the warning to once per run of failures; a successful bake re-arms it.
     */
    private static boolean bakeFailed;

    private GuardSlimModels() {
    }

    /** Registers the slim model's layer definition (the mesh). */
    public static void onRegisterLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // 64 by 64 is the player skin texture size, so skins meant for players map onto this mesh.
        event.registerLayerDefinition(
                SLIM_LAYER,
                () -> LayerDefinition.m_171565_(
                        PlayerModel.m_170825_(CubeDeformation.f_171458_, true),
                        64,
                        64
                )
        );
    }

    /**
     * Bakes the slim model once layer definitions are available.
     */
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // AddLayers fires again on resource reloads, so the model is rebaked from the current
        // model set each time.
        bake(event.getEntityModels());
    }

    private static void bake(EntityModelSet models) {
        try {
            // Any runtime failure below leaves slimModel null. beginRender then skips the swap,
            // and slim skins render on the classic arms.
            slimModel = new GuardSteveModel(models.m_171103_(SLIM_LAYER));
            bakeFailed = false;
        } catch (RuntimeException e) {
            slimModel = null;
            if (!bakeFailed) {
                bakeFailed = true;
                GuardVillagerSkins.LOGGER.warn("[{}] Could not bake the slim Guard model; slim skins will use classic arms.",
                        GuardVillagerSkins.MOD_NAME, e);
            }
        }
    }

    /** The baked slim model, or {@code null} if it failed to bake. */
    public static GuardSteveModel slim() {
        return slimModel;
    }

    public static boolean isAvailable() {
        return slimModel != null;
    }
}
