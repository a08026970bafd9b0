// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.resources;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The key of a registry entry; one instance per kind and id, so keys compare by identity. */
public final class ResourceKey<T> {

    private static final Map<List<Object>, ResourceKey<?>> KEYS = new ConcurrentHashMap<>();

    private final ResourceLocation location;

    private ResourceKey(ResourceLocation location) {
        this.location = location;
    }

    /** Harness-facing: the one key of that kind with that id. */
    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<T> create(Class<T> kind, ResourceLocation location) {
        return (ResourceKey<T>) KEYS.computeIfAbsent(List.of(kind, location), key -> new ResourceKey<>(location));
    }

    public ResourceLocation m_135782_() {
        return location;
    }
}
