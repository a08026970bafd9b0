// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** The game's registries. */
public final class BuiltInRegistries {

    public static final Registry<Item> f_257033_ = new Registry<>();

    static {
        f_257033_.register(new ResourceLocation("minecraft", "air"), Items.f_41852_);
    }

    private BuiltInRegistries() {
    }
}
