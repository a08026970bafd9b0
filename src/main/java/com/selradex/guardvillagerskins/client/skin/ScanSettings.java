package com.selradex.guardvillagerskins.client.skin;

/**
 * The limits one scan runs under, taken from the client config.
 *
 * @param maxDepth         deepest level read; 1 is the skin folder itself
 * @param maxSkinCount     skins accepted at most, in stable-key order
 * @param maxFileSizeBytes largest file read
 */
public record ScanSettings(int maxDepth, int maxSkinCount, long maxFileSizeBytes, ArmModelDetection armModelDetection) {

    /** Converts the config's values: a non-recursive scan reads only the folder itself. */
    public static ScanSettings of(boolean recursive, int maxScanDepth, int maxSkinCount, int maxFileSizeKiB,
                                  ArmModelDetection armModelDetection) {
        return new ScanSettings(recursive ? maxScanDepth : 1, maxSkinCount, maxFileSizeKiB * 1024L, armModelDetection);
    }
}
