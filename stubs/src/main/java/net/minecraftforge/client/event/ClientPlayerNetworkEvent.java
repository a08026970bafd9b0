// Stand-in for Forge 47 (1.20.1), written from its callers: only the members this mod and the harness call.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/** Client session events on the game bus. */
public class ClientPlayerNetworkEvent extends Event {

    /** The player leaves the world. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
