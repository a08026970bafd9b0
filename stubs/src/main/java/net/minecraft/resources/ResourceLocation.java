// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.resources;

/** A namespaced id, written {@code namespace:path}. */
public record ResourceLocation(String namespace, String path) {

    /** Harness-facing: parses {@code namespace:path}; without a namespace it is {@code minecraft}. */
    public ResourceLocation(String id) {
        this(id.indexOf(':') < 0 ? "minecraft" : id.substring(0, id.indexOf(':')), id.substring(id.indexOf(':') + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
