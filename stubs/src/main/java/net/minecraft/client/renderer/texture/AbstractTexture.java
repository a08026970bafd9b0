// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.client.renderer.texture;

/** A texture the texture manager can hold and release. */
public abstract class AbstractTexture implements AutoCloseable {

    @Override
    public void close() {
    }
}
