// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** The textures registered by id; it closes those it replaces or releases. */
public class TextureManager {

    private final Map<ResourceLocation, AbstractTexture> textures = new LinkedHashMap<>();

    public void m_118495_(ResourceLocation id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    public void m_118513_(ResourceLocation id) {
        AbstractTexture old = textures.remove(id);
        if (old != null) {
            old.close();
        }
    }
}
