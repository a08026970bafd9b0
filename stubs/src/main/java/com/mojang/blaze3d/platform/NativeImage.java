// Stand-in for Mojang's blaze3d: only what this mod and the harness call.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/** A decoded image whose pixels are kept as ABGR ints (alpha, blue, green, red from the top byte). */
public final class NativeImage implements AutoCloseable {

    private final int width;
    private int[] pixels;

    private NativeImage(int width, int[] pixels) {
        this.width = width;
        this.pixels = pixels;
    }

    /** Decodes a PNG. */
    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        if (image == null) {
            throw new IOException("Not a readable image");
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        for (int i = 0; i < pixels.length; i++) {
            // ARGB to ABGR: red and blue swap places.
            int argb = pixels[i];
            pixels[i] = argb & 0xFF00FF00 | argb >> 16 & 0xFF | (argb & 0xFF) << 16;
        }
        return new NativeImage(width, pixels);
    }

    public int m_84985_(int x, int y) {
        return pixels[x + y * width];
    }

    @Override
    public void close() {
        pixels = null;
    }
}
