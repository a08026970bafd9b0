// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Entries by id, one instance per id. */
public class Registry<T> {

    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

    public ResourceLocation m_7981_(T value) {
        return keys.get(value);
    }

    /** Harness-facing: registers the value, or returns the one already registered under the id. */
    public T register(ResourceLocation id, T value) {
        T existing = byId.putIfAbsent(id, value);
        if (existing != null) {
            return existing;
        }
        keys.put(value, id);
        return value;
    }
}
