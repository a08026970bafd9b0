package com.selradex.guardvillagerskins.client.skin;

import java.util.Optional;

/**
 * The fixed-position fields of a PNG IHDR chunk: dimensions and color
 * description, read from the first 26 bytes of a file without decoding it.
 */
public record PngHeader(int width, int height, int bitDepth, int colorType) {
    /** Bytes needed to cover the signature, IHDR length/type and IHDR data. */
    public static final int MINIMUM_BYTES = 26;

    private static final byte[] SIGNATURE = {
            (byte) 0x89, 'P', 'N', 'G', '\r', '\n', '\u001A', '\n'
    };

    /** Parses the leading bytes of a file; empty unless at least 26 bytes form a valid header. */
    public static Optional<PngHeader> read(byte[] head) {
        // Offsets: signature 0-7, IHDR length 8-11, type 12-15, width 16-19, height 20-23, bit
        // depth 24, color type 25, hence 26 bytes.
        if (head == null || head.length < MINIMUM_BYTES) {
            return Optional.empty();
        }
        for (int i = 0; i < SIGNATURE.length; i++) {
            if (head[i] != SIGNATURE[i]) {
                return Optional.empty();
            }
        }
        // IHDR must be the first chunk: 4-byte length (always 13) then the type.
        if (readInt(head, 8) != 13) {
            return Optional.empty();
        }
        if (head[12] != 'I' || head[13] != 'H' || head[14] != 'D' || head[15] != 'R') {
            return Optional.empty();
        }
        // Dimensions are unsigned in the file but read as signed ints, so values of 2^31 or more
        // turn negative and fail the next check.
        int width = readInt(head, 16);
        int height = readInt(head, 20);
        // A zero or negative dimension must never reach the decoder.
        if (width <= 0 || height <= 0) {
            return Optional.empty();
        }
        // Bit depth and color type are passed through without range checks.
        return Optional.of(new PngHeader(width, height, Byte.toUnsignedInt(head[24]), Byte.toUnsignedInt(head[25])));
    }

    private static int readInt(byte[] bytes, int offset) {
        // Big-endian: bytes 00 00 00 0D give 13.
        return ((bytes[offset] & 0xFF) << 24)
                | ((bytes[offset + 1] & 0xFF) << 16)
                | ((bytes[offset + 2] & 0xFF) << 8)
                | (bytes[offset + 3] & 0xFF);
    }

    public boolean is64x64() {
        return width == 64 && height == 64;
    }

    /** The legacy 64x32 layout, kept distinct from other wrong dimensions. */
    public boolean isLegacy64x32() {
        return width == 64 && height == 32;
    }

    public String dimensions() {
        return width + "x" + height;
    }
}
