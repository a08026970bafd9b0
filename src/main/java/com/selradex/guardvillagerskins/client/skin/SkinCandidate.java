package com.selradex.guardvillagerskins.client.skin;

import java.nio.file.Path;

/** A file found by the scan, with its key, size and parsed PNG header. */
public record SkinCandidate(String stableKey, Path path, long sizeBytes, PngHeader header) {
}
