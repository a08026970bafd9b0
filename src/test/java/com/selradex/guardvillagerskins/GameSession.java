package com.selradex.guardvillagerskins;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import com.selradex.guardvillagerskins.client.skin.PreparedSkin;

import net.minecraftforge.launch.ClientLauncher;

/**
 * A game folder for end-to-end tests: writes skins, the config, rules and world files, then runs the
 * game through the launcher with lines on stdin and returns everything printed, the log included.
 */
record GameSession(Path gameDir) {
    /** ArmModelDetector's classic-only arm boxes, {minX, minY, maxX, maxY}: transparent in a slim skin. */
    private static final int[][] CLASSIC_ONLY_REGIONS = {
            {54, 20, 55, 31}, {50, 16, 51, 19}, {46, 52, 47, 63}, {42, 48, 43, 51}
    };

    Path skinDir() {
        return gameDir.resolve("config/guard_skins");
    }

    Path worldFile() {
        return gameDir.resolve("world.toml");
    }

    /** A 64x64 skin under the skin folder; slim clears the classic-only arm texels. */
    Path skin(String name, boolean slim) {
        BufferedImage image = opaque(name, 64, 64);
        if (slim) {
            for (int[] box : CLASSIC_ONLY_REGIONS) {
                for (int y = box[1]; y <= box[3]; y++) {
                    for (int x = box[0]; x <= box[2]; x++) {
                        image.setRGB(x, y, 0);
                    }
                }
            }
        }
        return png(name, image);
    }

    /** An opaque PNG of any size under the skin folder. */
    Path image(String name, int width, int height) {
        return png(name, opaque(name, width, height));
    }

    /** Any bytes under the skin folder, for files that are no skins. */
    Path bytes(String name, byte[] data) {
        return write(skinDir().resolve(name), data);
    }

    /** The texture location the mod registers for a skin file under the skin folder. */
    String texture(String name) throws Exception {
        byte[] data = Files.readAllBytes(skinDir().resolve(name));
        String sha256 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
        return PreparedSkin.textureLocationFor(name.toLowerCase(Locale.ROOT), sha256).toString();
    }

    /** How often {@code part} stands in {@code text}. */
    static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    void config(String text) {
        write(gameDir.resolve("config/guardvillagerskins-client.toml"), text.getBytes(StandardCharsets.UTF_8));
    }

    void rules(String text) {
        write(gameDir.resolve("config/guardvillagerskins-rules.toml"), text.getBytes(StandardCharsets.UTF_8));
    }

    void world(String text) {
        write(worldFile(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs one game: a String step is a line of input, a Runnable runs once every line before it has
     * been handled, so it can edit files between lines. Returns stdout and the log.
     */
    String run(Object... steps) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(buffer, true, StandardCharsets.UTF_8);
        PrintStream out = System.out;
        PrintStream err = System.err;
        // The log goes to System.err (slf4j-simple) and Mixin's to System.out.
        System.setOut(capture);
        System.setErr(capture);
        try {
            ClientLauncher.run(gameDir, worldFile(), input(List.of(steps).iterator()), capture);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /** Hands out one line per read, so the reader reaches a Runnable only when it wants the next line. */
    private static InputStream input(Iterator<Object> steps) {
        return new InputStream() {
            private byte[] line = new byte[0];
            private int position;

            @Override
            public int read() {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
            }

            @Override
            public int read(byte[] target, int offset, int length) {
                while (position == line.length) {
                    if (!steps.hasNext()) {
                        return -1;
                    }
                    Object step = steps.next();
                    if (step instanceof Runnable runnable) {
                        runnable.run();
                    } else {
                        line = (step + "\n").getBytes(StandardCharsets.UTF_8);
                        position = 0;
                    }
                }
                int count = Math.min(length, line.length - position);
                System.arraycopy(line, position, target, offset, count);
                position += count;
                return count;
            }
        };
    }

    /** One colour from the name, so every skin has its own content digest. */
    private static BufferedImage opaque(String name, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, 0xFF000000 | name.hashCode());
            }
        }
        return image;
    }

    private Path png(String name, BufferedImage image) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes(name, bytes.toByteArray());
    }

    private static Path write(Path file, byte[] data) {
        try {
            Files.createDirectories(file.getParent());
            return Files.write(file, data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
