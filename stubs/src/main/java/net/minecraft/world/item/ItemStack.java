// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.world.item;

import java.util.stream.Stream;

import net.minecraft.tags.TagKey;
import net.minecraftforge.common.ToolAction;

/** An item held in a hand; air is the empty stack. */
public final class ItemStack {

    public static final ItemStack f_41583_ = new ItemStack(Items.f_41852_);

    private final Item item;

    /** Harness-facing. */
    public ItemStack(Item item) {
        this.item = item;
    }

    public boolean m_41619_() {
        return item == Items.f_41852_;
    }

    public Item m_41720_() {
        return item;
    }

    public Stream<TagKey<Item>> m_204131_() {
        return item.tags.stream();
    }

    /** Forge's addition. */
    public boolean canPerformAction(ToolAction action) {
        return item.toolActions.contains(action);
    }
}
