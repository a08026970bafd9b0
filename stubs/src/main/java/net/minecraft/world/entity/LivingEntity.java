// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.item.ItemStack;

/** An entity with hands. */
public abstract class LivingEntity extends Entity {

    private ItemStack mainHand = ItemStack.f_41583_;
    private ItemStack offHand = ItemStack.f_41583_;

    protected LivingEntity(UUID uuid) {
        super(uuid);
    }

    public ItemStack m_21205_() {
        return mainHand;
    }

    public ItemStack m_21206_() {
        return offHand;
    }

    /** Harness-facing. */
    public void setMainHand(ItemStack stack) {
        this.mainHand = stack;
    }

    /** Harness-facing. */
    public void setOffHand(ItemStack stack) {
        this.offHand = stack;
    }
}
