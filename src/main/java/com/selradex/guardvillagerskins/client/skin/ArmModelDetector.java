package com.selradex.guardvillagerskins.client.skin;

import java.util.Optional;

/**
 * Resolves the arm model of a skin, in priority order:
 *
 * <ol>
 *   <li>an explicit marker at the end of the file name ({@code _slim},
 *       {@code -slim}, {@code .slim} and the {@code classic} forms);</li>
 *   <li>a directory on the path named {@code slim} or {@code classic};</li>
 *   <li>the configured detection mode;</li>
 *   <li>classification from pixels (automatic mode only).</li>
 * </ol>
 *
 * The pixel classifier reports CLASSIC as soon as any pixel in its regions is
 * not fully transparent. It is unused in CLASSIC/SLIM mode.
 * All functions here are pure and side-effect free.
 */
public final class ArmModelDetector {
    private ArmModelDetector() {
    }

    /** Reads one pixel's alpha, so classification stays allocation-free. */
    @FunctionalInterface
    public interface AlphaSampler {
        /** Returns the alpha channel of the pixel at (x, y). */
        int alphaAt(int x, int y);
    }

    /**
     * Arm texture regions checked by the classifier, as {@code [minX, minY,
     * maxX, maxY]} boxes (inclusive) so {@link #detectFromPixels(AlphaSampler)}
     * stays allocation-free. They are the texels a classic arm's back and bottom
     * faces reach past a slim arm's, which a slim skin leaves transparent.
     */
    private static final int[][] CLASSIC_ONLY_REGIONS = {
            {54, 20, 55, 31}, // right arm, back face
            {50, 16, 51, 19}, // right arm, bottom face
            {46, 52, 47, 63}, // left arm, back face
            {42, 48, 43, 51}  // left arm, bottom face
    };

    /** Pure path-marker detection; tries the base name, then the directory segments. */
    public static Optional<ArmModel> fromMarker(String stableKey) {
        // Null or empty keys carry no marker, so the mode decides.
        if (stableKey == null || stableKey.isEmpty()) {
            return Optional.empty();
        }
        int slash = stableKey.lastIndexOf('/');
        String file = slash < 0 ? stableKey : stableKey.substring(slash + 1);
        int dot = file.lastIndexOf('.');
        // Only the last extension is stripped: "knight.slim.png" leaves base "knight.slim", which
        // ends in the ".slim" marker.
        String base = dot < 0 ? file : file.substring(0, dot);

        // A file-name marker beats any directory: "slim/knight_classic.png" resolves to CLASSIC.
        Optional<ArmModel> fromBase = suffixMarker(base);
        if (fromBase.isPresent()) {
            return fromBase;
        }

        // The first directory segment named "slim" or "classic" decides.
        String directory = slash < 0 ? "" : stableKey.substring(0, slash);
        if (!directory.isEmpty()) {
            // Matching is exact and case-sensitive, so a "Slim" directory is no marker; empty
            // segments from "//" match nothing.
            for (String part : directory.split("/")) {
                if (part.equals("slim")) {
                    return Optional.of(ArmModel.SLIM);
                }
                if (part.equals("classic")) {
                    return Optional.of(ArmModel.CLASSIC);
                }
            }
        }
        return Optional.empty();
    }

    private static Optional<ArmModel> suffixMarker(String base) {
        // A separator is required, so a base named just "slim" or "unslim" carries no marker.
        for (String sep : new String[] {"_", "-", "."}) {
            if (base.endsWith(sep + "slim")) {
                return Optional.of(ArmModel.SLIM);
            }
            if (base.endsWith(sep + "classic")) {
                return Optional.of(ArmModel.CLASSIC);
            }
        }
        return Optional.empty();
    }

    /** Pixel classification, the automatic-mode fallback when no marker exists. */
    public static ArmModel detectFromPixels(AlphaSampler sampler) {
        // The four boxes cover 24 + 8 + 24 + 8 = 64 pixels; all must have alpha 0 for SLIM, and
        // the first non-zero alpha returns CLASSIC at once.
        for (int[] region : CLASSIC_ONLY_REGIONS) {
            for (int y = region[1]; y <= region[3]; y++) {
                for (int x = region[0]; x <= region[2]; x++) {
                    if (sampler.alphaAt(x, y) != 0) {
                        return ArmModel.CLASSIC;
                    }
                }
            }
        }
        return ArmModel.SLIM;
    }

    /**
     * Resolves the arm model for a skin: a path marker wins; otherwise the mode
     * decides, and in automatic mode the supplied alpha function is inspected.
     */
    public static ArmModel resolve(String stableKey, ArmModelDetection mode, AlphaSampler sampler) {
        Optional<ArmModel> marker = fromMarker(stableKey);
        if (marker.isPresent()) {
            return marker.get();
        }
        // Only AUTO consults the sampler; a null mode throws NullPointerException from the switch.
        return switch (mode) {
            case CLASSIC -> ArmModel.CLASSIC;
            case SLIM -> ArmModel.SLIM;
            case AUTO -> detectFromPixels(sampler);
        };
    }
}
