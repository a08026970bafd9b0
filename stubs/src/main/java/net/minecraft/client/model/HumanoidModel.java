// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/** A two-armed, two-legged body model. */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {

    public HumanoidModel(ModelPart root) {
    }
}
