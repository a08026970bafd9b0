// Stand-in for Guard Villagers: only what this mod and the harness call.
package tallestegg.guardvillagers.entities;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

/** A guard villager, dressed for its biome variant. */
public class Guard extends LivingEntity {

    private String variant;

    /** Harness-facing. */
    public Guard(UUID uuid) {
        super(uuid);
    }

    public String getGuardVariant() {
        return variant;
    }

    /** Harness-facing. */
    public void setGuardVariant(String variant) {
        this.variant = variant;
    }
}
