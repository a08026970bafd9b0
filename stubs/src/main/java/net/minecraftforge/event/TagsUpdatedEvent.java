// Stand-in for Forge 47 (1.20.1), written from its callers: only the members this mod and the harness call.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

/** Game bus: the tags of registry entries changed. */
public class TagsUpdatedEvent extends Event {
}
