// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.server.packs.resources;

/** The loaded resource packs; nothing here reads from them. */
public interface ResourceManager {

    /** The one handed to reload listeners. */
    ResourceManager EMPTY = new ResourceManager() {
    };
}
