// Stand-in for Forge 47 (1.20.1), written from its callers: only the members this mod and the harness call.
package net.minecraftforge.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A named tool action; one instance per name, so they compare by identity. */
public final class ToolAction {

    private static final Map<String, ToolAction> ACTIONS = new ConcurrentHashMap<>();

    private ToolAction() {
    }

    public static ToolAction get(String name) {
        return ACTIONS.computeIfAbsent(name, n -> new ToolAction());
    }
}
