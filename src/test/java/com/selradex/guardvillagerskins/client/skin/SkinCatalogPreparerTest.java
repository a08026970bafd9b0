/*
 * Builds real PNG files in a temporary folder, runs SkinCatalogPreparer.prepare over them, then
 * reads the skins and summary of the returned PreparedCatalog. The tests check each refusal reason
 * and the arm-model choice, made from name markers, from pixels or by a fixed mode. They also
 * check the recursion, depth, count and size limits with the order they are applied in, and what
 * happens to a missing or unreadable root. The png helper paints either one flat colour or, for
 * the SLIM value, a pattern with the classic-only arm texels left clear.
 */
package com.selradex.guardvillagerskins.client.skin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selradex.guardvillagerskins.client.skin.ScanDiagnostic.Reason;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The skin folder scan, run on real files. */
class SkinCatalogPreparerTest {
    /**
     * Every texel of a plain test skin gets this colour; png compares its colour argument against
     * SLIM to pick the pattern instead, so SLIM must differ from any colour passed.
     */
    private static final int OPAQUE = 0xFF808080;
    /** Opaque but for the texels only a classic arm reaches: what a real slim skin looks like. */
    private static final int SLIM = 1;

    /**
     * Fresh for each test, so each test's skins folder starts empty.
     */
    @TempDir
    Path dir;

    @Test
    void refusesEachBadFileAndResolvesArmModels() throws Exception {
        Path root = dir.resolve("skins");
        // The space in the name makes the path invalid as a key.
        png(root.resolve("My Skin.png"), 64, 64, OPAQUE);
        // DUP.png and dup.png share the lower-cased key dup.png: DUP.png is accepted under it, and
        // the file dup.png is refused as a duplicate.
        png(root.resolve("DUP.png"), 64, 64, OPAQUE);
        png(root.resolve("dup.png"), 64, 64, OPAQUE);
        Files.write(root.resolve("empty.png"), new byte[0]);
        Files.writeString(root.resolve("text.png"), "this is no image at all, just some text");
        png(root.resolve("legacy.png"), 64, 32, OPAQUE);
        png(root.resolve("big.png"), 128, 128, OPAQUE);
        // Keeping only the first 40 bytes leaves a file that is still taken for a PNG but cannot
        // be decoded, unlike text.png, which is refused as no PNG at all.
        byte[] whole = Files.readAllBytes(png(root.resolve("broken.png"), 64, 64, OPAQUE));
        Files.write(root.resolve("broken.png"), Arrays.copyOf(whole, 40));
        // Not a .png, so it is skipped silently: it shows up neither as a skin nor as a
        // diagnostic.
        Files.writeString(root.resolve("notes.txt"), "ignored");
        // Opaque arms say classic, so only the markers can make these slim.
        png(root.resolve("hero_slim.png"), 64, 64, OPAQUE);
        png(root.resolve("slim/knight.png"), 64, 64, OPAQUE);
        // The raw bytes are kept so the content hash can be checked against them later.
        byte[] plain = Files.readAllBytes(png(root.resolve("plain.png"), 64, 64, OPAQUE));
        png(root.resolve("thin.png"), 64, 64, SLIM);

        // The settings are, in order: recursion into subfolders, the depth limit, the skin count
        // limit, the file size limit and the arm-model mode, as the limit test below exercises.
        PreparedCatalog auto = prepare(root, ScanSettings.of(true, 8, 512, 1024, ArmModelDetection.AUTO));
        assertEquals(Map.of(
                "My Skin.png", Reason.INVALID_PATH,
                "dup.png", Reason.DUPLICATE_KEY,
                "empty.png", Reason.EMPTY_FILE,
                "text.png", Reason.NOT_A_PNG,
                "legacy.png", Reason.LEGACY_DIMENSIONS,
                "big.png", Reason.WRONG_DIMENSIONS,
                "broken.png", Reason.DECODE_FAILED), reasons(auto));
        assertEquals("skins must be exactly 64x64, found 128x128", auto.summary().diagnostics().stream()
                .filter(d -> d.reason() == Reason.WRONG_DIMENSIONS).findFirst().orElseThrow().detail());
        assertEquals(Map.of("dup.png", ArmModel.CLASSIC, "hero_slim.png", ArmModel.SLIM,
                "plain.png", ArmModel.CLASSIC, "slim/knight.png", ArmModel.SLIM, "thin.png", ArmModel.SLIM), arms(auto));
        // Five accepted (dup, hero_slim, plain, slim/knight, thin), two of them classic (dup,
        // plain) and three slim; the seven refusals above make rejected 7.
        assertEquals(List.of(true, 5, 2, 3, 7), List.of(auto.summary().rootReadable(), auto.summary().accepted(),
                auto.summary().classic(), auto.summary().slim(), auto.summary().rejected()));
        PreparedSkin plainSkin = auto.skins().stream().filter(s -> s.stableKey().equals("plain.png")).findFirst().orElseThrow();
        // The hash is taken over the file bytes as written and compared as lower-case hex.
        assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(plain)), plainSkin.contentSha256());

        // A fixed mode decides unmarked skins without their pixels; markers still win.
        assertEquals(Map.of("dup.png", ArmModel.CLASSIC, "hero_slim.png", ArmModel.SLIM,
                "plain.png", ArmModel.CLASSIC, "slim/knight.png", ArmModel.SLIM, "thin.png", ArmModel.CLASSIC),
                arms(prepare(root, ScanSettings.of(true, 8, 512, 1024, ArmModelDetection.CLASSIC))));
        // SLIM mode makes every unmarked skin slim, even the fully opaque ones.
        assertEquals(Map.of("dup.png", ArmModel.SLIM, "hero_slim.png", ArmModel.SLIM,
                "plain.png", ArmModel.SLIM, "slim/knight.png", ArmModel.SLIM, "thin.png", ArmModel.SLIM),
                arms(prepare(root, ScanSettings.of(true, 8, 512, 1024, ArmModelDetection.SLIM))));
    }

    @Test
    void appliesDepthCountAndSizeLimits() throws Exception {
        Path root = dir.resolve("skins");
        png(root.resolve("B.png"), 64, 64, OPAQUE);
        png(root.resolve("a.png"), 64, 64, OPAQUE);
        png(root.resolve("one/c.png"), 64, 64, OPAQUE);
        png(root.resolve("one/two/d.png"), 64, 64, OPAQUE);

        // Without recursion only the two top-level files load, and the key of B.png is lower-cased
        // to b.png.
        assertEquals(List.of("a.png", "b.png"), keys(prepare(root, ScanSettings.of(false, 8, 512, 1024, ArmModelDetection.AUTO))));
        // Depth counts the file itself: depth 2 reaches one/c.png, and depth 3 also reaches
        // one/two/d.png.
        assertEquals(List.of("a.png", "b.png", "one/c.png"),
                keys(prepare(root, ScanSettings.of(true, 2, 512, 1024, ArmModelDetection.AUTO))));
        assertEquals(List.of("a.png", "b.png", "one/c.png", "one/two/d.png"),
                keys(prepare(root, ScanSettings.of(true, 3, 512, 1024, ArmModelDetection.AUTO))));

        // Stable-key order, not path order: "B.png" sorts before "a.png" on disk, "b.png" after it.
        // A file refused while decoding takes no place under the limit.
        byte[] whole = Files.readAllBytes(root.resolve("a.png"));
        Files.write(root.resolve("a_broken.png"), Arrays.copyOf(whole, 40));
        // Trace with a limit of 2: the keys in order are a.png, a_broken.png, b.png, one/c.png,
        // one/two/d.png; a.png takes slot one, a_broken.png fails to decode and frees its slot,
        // b.png takes slot two, and the two nested files hit COUNT_LIMIT.
        PreparedCatalog limited = prepare(root, ScanSettings.of(true, 3, 2, 1024, ArmModelDetection.AUTO));
        assertEquals(List.of("a.png", "b.png"), keys(limited));
        assertEquals(Map.of("a_broken.png", Reason.DECODE_FAILED, "one/c.png", Reason.COUNT_LIMIT,
                "one/two/d.png", Reason.COUNT_LIMIT), reasons(limited));
        // With a limit of 1, a_broken.png is refused for the count without being decoded, so the
        // limit check comes first; diagnostics keep the on-disk name B.png, while keys are
        // lower-cased.
        limited = prepare(root, ScanSettings.of(false, 8, 1, 1024, ArmModelDetection.AUTO));
        assertEquals(List.of("a.png"), keys(limited));
        assertEquals(Map.of("a_broken.png", Reason.COUNT_LIMIT, "B.png", Reason.COUNT_LIMIT), reasons(limited));

        // Bytes after the image end make the file large without changing the image.
        Files.write(root.resolve("a.png"), new byte[2048], StandardOpenOption.APPEND);
        // A size limit of 1 refuses the padded a.png as too large, while the small b.png and the
        // 40-byte a_broken.png pass the size check.
        PreparedCatalog sized = prepare(root, ScanSettings.of(false, 8, 512, 1, ArmModelDetection.AUTO));
        assertEquals(List.of("b.png"), keys(sized));
        assertEquals(Map.of("a.png", Reason.TOO_LARGE, "a_broken.png", Reason.DECODE_FAILED), reasons(sized));
    }

    @Test
    void createsAMissingRootAndReportsAnUnreadableOne() throws Exception {
        Path missing = dir.resolve("config/guard_skins");
        // The missing root and its parent are created, then scanned as an empty, readable folder.
        PreparedCatalog created = prepare(missing, ScanSettings.of(true, 8, 512, 1024, ArmModelDetection.AUTO));
        assertTrue(Files.isDirectory(missing));
        assertTrue(created.summary().rootReadable());
        assertEquals(0, created.summary().accepted());

        Path file = Files.writeString(dir.resolve("not_a_folder"), "x");
        // Called directly to pass request id 7, which the catalog returns unchanged.
        PreparedCatalog failed = SkinCatalogPreparer.prepare(file, dir.resolve("rules.toml"),
                ScanSettings.of(true, 8, 512, 1024, ArmModelDetection.AUTO), 7L);
        assertFalse(failed.summary().rootReadable());
        assertEquals(7L, failed.requestId());
        assertTrue(failed.skins().isEmpty());
        // The single IO_ERROR is keyed by the root's full path string, not by a relative path.
        assertEquals(Map.of(file.toString(), Reason.IO_ERROR), reasons(failed));
    }

    /**
     * Fixes request id 1 and a rules path that no test in this class creates.
     */
    private PreparedCatalog prepare(Path root, ScanSettings settings) {
        PreparedCatalog catalog = SkinCatalogPreparer.prepare(root, dir.resolve("rules.toml"), settings, 1L);
        // Only keys, arm models and summaries are checked, so the decoded images can go at once.
        catalog.closeAll();
        return catalog;
    }

    /**
     * Collectors.toMap throws on a repeated key, so this also asserts that each file has at most
     * one diagnostic.
     */
    private static Map<String, Reason> reasons(PreparedCatalog catalog) {
        return catalog.summary().diagnostics().stream()
                .collect(Collectors.toMap(ScanDiagnostic::relativePath, ScanDiagnostic::reason));
    }

    /**
     * toMap would throw on a repeated stable key, so accepted keys must be unique.
     */
    private static Map<String, ArmModel> arms(PreparedCatalog catalog) {
        return catalog.skins().stream().collect(Collectors.toMap(PreparedSkin::stableKey, PreparedSkin::armModel));
    }

    /**
     * Keeps catalog order, which the limit test asserts is stable-key order.
     */
    private static List<String> keys(PreparedCatalog catalog) {
        return catalog.skins().stream().map(PreparedSkin::stableKey).toList();
    }

    /** Writes a {@code width}x{@code height} PNG filled with one ARGB colour. */
    private static Path png(Path file, int width, int height, int argb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Four strips two texels wide, at x 54-55, 50-51, 46-47 and 42-43 over their row
                // ranges, are the texels only a classic arm reaches.
                boolean classicOnly = x >= 54 && x <= 55 && y >= 20 && y <= 31 || x >= 50 && x <= 51 && y >= 16 && y <= 19
                        || x >= 46 && x <= 47 && y >= 52 || x >= 42 && x <= 43 && y >= 48 && y <= 51;
                // For SLIM those strips get 0, a fully transparent ARGB value, and the rest gets
                // OPAQUE; any other argb fills the whole image.
                image.setRGB(x, y, argb != SLIM ? argb : classicOnly ? 0 : OPAQUE);
            }
        }
        // Parent folders are created so nested paths such as slim/knight.png can be written.
        Files.createDirectories(file.getParent());
        ImageIO.write(image, "png", file.toFile());
        return file;
    }
}
