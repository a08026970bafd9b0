package com.selradex.guardvillagerskins.client.skin;

import com.mojang.blaze3d.platform.NativeImage;
import com.selradex.guardvillagerskins.client.rules.PreparedRuleBook;
import com.selradex.guardvillagerskins.client.rules.RuleBookParser;
import com.selradex.guardvillagerskins.client.skin.ScanDiagnostic.Reason;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Scans the skin folder and decodes its skins, off the render thread. Every refused file is
 * reported with its {@link ScanDiagnostic.Reason}; nothing here touches the live catalog.
 */
public final class SkinCatalogPreparer {
    /** The characters a stable key may hold, so keys read the same in rule files and globs. */
    private static final Pattern VALID_KEY = Pattern.compile("[a-z0-9_./-]+");

    private SkinCatalogPreparer() {
    }

    /**
     * Scans {@code skinRoot} (created when missing) and reads the rule book beside it. A folder
     * that cannot be read gives an unreadable-root summary, so the manager keeps the live catalog.
     */
    public static PreparedCatalog prepare(Path skinRoot, Path ruleBookPath, ScanSettings settings, long requestId) {
        PreparedRuleBook book = prepareRuleBook(ruleBookPath);
        List<String> files;
        try {
            // Throws when the root exists as a regular file, which a walk would not notice.
            Files.createDirectories(skinRoot);
            // Without FOLLOW_LINKS the attributes are the links' own, so linked files are skipped.
            try (Stream<Path> found = Files.find(skinRoot, settings.maxDepth(), (path, attributes) ->
                    attributes.isRegularFile()
                            && path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png"))) {
                // Sorted so duplicates and diagnostics come out the same on every file system.
                files = found.map(path -> slashed(skinRoot.relativize(path))).sorted().toList();
            }
        } catch (IOException | UncheckedIOException e) {
            return PreparedCatalog.failedScan(requestId, ScanSummary.unreadableRoot(
                    new ScanDiagnostic(skinRoot.toString(), Reason.IO_ERROR, String.valueOf(e))), book);
        }

        List<ScanDiagnostic> diagnostics = new ArrayList<>();
        List<SkinCandidate> candidates = new ArrayList<>();
        Set<String> keys = new HashSet<>();
        for (String relative : files) {
            try {
                ScanDiagnostic refused = check(relative, skinRoot.resolve(relative), settings, keys, candidates);
                if (refused != null) {
                    diagnostics.add(refused);
                }
            } catch (IOException e) {
                diagnostics.add(new ScanDiagnostic(relative, Reason.IO_ERROR, String.valueOf(e)));
            }
        }

        // The count limit keeps the first keys, so which skins load never depends on disk order.
        candidates.sort(Comparator.comparing(SkinCandidate::stableKey));
        List<PreparedSkin> skins = new ArrayList<>();
        int slim = 0;
        for (SkinCandidate candidate : candidates) {
            String relative = slashed(skinRoot.relativize(candidate.path()));
            // Only loaded skins take a place: a file refused below leaves its place to the next key.
            if (skins.size() >= settings.maxSkinCount()) {
                diagnostics.add(ScanDiagnostic.of(relative, Reason.COUNT_LIMIT));
                continue;
            }
            byte[] bytes;
            try {
                bytes = Files.readAllBytes(candidate.path());
            } catch (IOException e) {
                diagnostics.add(new ScanDiagnostic(relative, Reason.IO_ERROR, String.valueOf(e)));
                continue;
            }
            NativeImage image;
            try {
                image = NativeImage.m_85058_(new ByteArrayInputStream(bytes));
            } catch (IOException | RuntimeException e) {
                diagnostics.add(ScanDiagnostic.of(relative, Reason.DECODE_FAILED));
                continue;
            }
            ArmModel armModel = ArmModelDetector.resolve(candidate.stableKey(), settings.armModelDetection(),
                    (x, y) -> image.m_84985_(x, y) >>> 24);
            skins.add(new PreparedSkin(candidate.stableKey(), HexFormat.of().formatHex(StableSkinSelector.sha256(bytes)),
                    armModel, image));
            if (armModel == ArmModel.SLIM) {
                slim++;
            }
        }
        ScanSummary summary = new ScanSummary(true, skins.size(), skins.size() - slim, slim,
                diagnostics.size(), diagnostics);
        return new PreparedCatalog(requestId, skins, summary, book);
    }

    /** Reads the rule file; a missing file gives a valid book with every skin in the fallback pool. */
    public static PreparedRuleBook prepareRuleBook(Path ruleBookPath) {
        return RuleBookParser.read(ruleBookPath);
    }

    /**
     * Checks one file from its key to its PNG header. Returns why it is refused, or null after
     * adding it to {@code candidates}.
     */
    private static ScanDiagnostic check(String relative, Path file, ScanSettings settings, Set<String> keys,
                                        List<SkinCandidate> candidates) throws IOException {
        String key = relative.toLowerCase(Locale.ROOT);
        if (!VALID_KEY.matcher(key).matches()) {
            return ScanDiagnostic.of(relative, Reason.INVALID_PATH);
        }
        // Files come in path order, so the first of two that differ only in case keeps the key.
        if (!keys.add(key)) {
            return ScanDiagnostic.of(relative, Reason.DUPLICATE_KEY);
        }
        long size = Files.size(file);
        if (size == 0) {
            return ScanDiagnostic.of(relative, Reason.EMPTY_FILE);
        }
        if (size > settings.maxFileSizeBytes()) {
            return new ScanDiagnostic(relative, Reason.TOO_LARGE,
                    Reason.TOO_LARGE.description() + " (" + size + " > " + settings.maxFileSizeBytes() + " bytes)");
        }
        Optional<PngHeader> read;
        try (InputStream in = Files.newInputStream(file)) {
            read = PngHeader.read(in.readNBytes(PngHeader.MINIMUM_BYTES));
        }
        if (read.isEmpty()) {
            return ScanDiagnostic.of(relative, Reason.NOT_A_PNG);
        }
        PngHeader header = read.get();
        if (header.isLegacy64x32()) {
            return ScanDiagnostic.of(relative, Reason.LEGACY_DIMENSIONS);
        }
        if (!header.is64x64()) {
            return new ScanDiagnostic(relative, Reason.WRONG_DIMENSIONS,
                    Reason.WRONG_DIMENSIONS.description() + ", found " + header.dimensions());
        }
        candidates.add(new SkinCandidate(key, file, size, header));
        return null;
    }

    /** The path with {@code /} separators on every platform, as keys and diagnostics show it. */
    private static String slashed(Path path) {
        return path.toString().replace(path.getFileSystem().getSeparator(), "/");
    }
}
