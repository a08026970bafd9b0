// Stand-in for Forge 47 (1.20.1), written from its callers: only the members this mod and the harness call.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/** An event bus: listeners keyed by the event type of their consumer. */
public interface IEventBus {

    <T extends Event> void addListener(Consumer<T> listener);

    /** Hands the event to every listener of its type or a supertype; false, as nothing cancels. */
    boolean post(Event event);
}
