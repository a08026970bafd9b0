// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.world.entity.LivingEntity;

/** The player body, with classic (4 px) or slim (3 px) arms. */
public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {

    private final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.slim = slim;
    }

    public static MeshDefinition m_170825_(CubeDeformation deformation, boolean slim) {
        return new MeshDefinition(slim);
    }

    /** Harness-facing: whether this model has slim arms. */
    public boolean isSlim() {
        return slim;
    }
}
