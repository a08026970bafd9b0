// Stand-in for Forge 47 (1.20.1), written from its callers: only the members this mod and the harness call.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

/** Holds the game bus. */
public final class MinecraftForge {

    /** The game bus: commands, session and tag events. */
    public static final IEventBus EVENT_BUS = new EventBus();

    private MinecraftForge() {
    }
}
