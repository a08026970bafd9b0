// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.world.item;

/** The vanilla items the mod names. */
public final class Items {

    public static final Item f_41852_ = new Item();

    private Items() {
    }
}
