// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.world.item;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraftforge.common.ToolAction;

/** A kind of item, with its tags and the Forge tool actions it can perform. */
public class Item {

    List<TagKey<Item>> tags = List.of();
    Set<ToolAction> toolActions = Set.of();

    /** Harness-facing: the tags changed, as after a tag update. */
    public void setTags(Collection<TagKey<Item>> tags) {
        this.tags = List.copyOf(tags);
    }

    /** Harness-facing. */
    public void setToolActions(Collection<ToolAction> toolActions) {
        this.toolActions = Set.copyOf(toolActions);
    }
}
