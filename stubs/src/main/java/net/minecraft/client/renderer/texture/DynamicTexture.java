// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** A texture made from an image in memory; it owns the image. */
public class DynamicTexture extends AbstractTexture {

    private final NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    @Override
    public void close() {
        pixels.close();
    }
}
