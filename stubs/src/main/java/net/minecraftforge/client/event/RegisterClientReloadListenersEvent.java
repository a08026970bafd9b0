// Stand-in for Forge 47 (1.20.1), written from its callers: only the members this mod and the harness call.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;

/** Mod bus: collects the listeners that run on every client resource reload. */
public class RegisterClientReloadListenersEvent extends Event {

    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public void registerReloadListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    /** Harness: the listeners in registration order. */
    public List<PreparableReloadListener> getListeners() {
        return listeners;
    }
}
