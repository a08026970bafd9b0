/*
 * Drives a whole game session against a temporary directory: it writes skin files into the skin
 * folder, sets up a world, runs /guardskins commands and asserts on the collected text output. The
 * three tests cover the first load with its refusals and status lines, reload after a folder
 * change and after the folder becomes unreadable, and paging through the list. replaceWithFile is
 * the step that makes the folder unreadable between commands.
 */
package com.selradex.guardvillagerskins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod loads, scans config/guard_skins and reports the catalog through its commands. */
class SkinCatalogJobsTest {

    @Test
    void startLoadsTheSkinsLogsTheRefusalsAndReportsStatus(@TempDir Path dir) throws Exception {
        GameSession game = new GameSession(dir);
        game.skin("knight.png", false);
        game.skin("hero_slim.png", false);
        game.skin("slim/scout.png", false);
        game.skin("archer.png", true);
        game.image("legacy.png", 64, 32);
        game.image("big.png", 128, 128);
        game.bytes("notes.png", new byte[] {1, 2, 3});
        game.world(RenderJobsTest.world(true, 1));
        String out = game.run("/guardskins", "/guardskins status", "/guardskins folder");
        // Of the four decodable 64x64 files, only knight.png has neither a true flag nor a slim
        // name or folder marker, which gives the 1 classic, 3 slim split; the three refused files
        // are legacy.png, big.png and notes.png.
        assertTrue(out.contains("Loaded 4 skins (1 classic, 3 slim) from config/guard_skins; rejected 3; generation 1."), out);
        assertTrue(out.contains("big.png: skins must be exactly 64x64, found 128x128"), out);
        assertTrue(out.contains("legacy.png: legacy 64x32 skins are not supported"), out);
        assertTrue(out.contains("notes.png: not a readable PNG"), out);
        // count checks exact occurrences, so the three newline-joined lines must appear together,
        // word for word, twice.
        assertEquals(2, GameSession.count(out, "Loaded skins: 4 (1 classic, 3 slim)\nRejected files: 3\nCatalog generation: 1"),
                "bare /guardskins and status both report: " + out);
        assertTrue(out.contains("Skin folder: " + game.skinDir().toAbsolutePath()), out);
        // Starting the session also leaves a client config file on disk whose selection mode reads
        // flat.
        assertTrue(Files.readString(dir.resolve("config/guardvillagerskins-client.toml")).contains("selectionMode = \"flat\""));
        // No output text still carries the raw message key prefix.
        assertFalse(out.contains("commands.guardvillagerskins."), out);
    }

    @Test
    void reloadReportsTheNewCatalogAndKeepsItWhenTheFolderCannotBeRead(@TempDir Path dir) throws Exception {
        GameSession game = new GameSession(dir);
        game.skin("a.png", false);
        game.world(RenderJobsTest.world(true, 1));
        // Steps run in order: a second skin is added, reload, the folder is swapped for a plain
        // file, reload again, then status.
        String out = game.run((Runnable) () -> game.skin("b_slim.png", false), "/guardskins reload",
                (Runnable) () -> replaceWithFile(game.skinDir()), "/guardskins reload", "/guardskins status");
        // The first reload moves the generation from 1 to 2.
        assertTrue(out.contains("Loaded 2 skins (1 classic, 1 slim); rejected 0; generation 2."), out);
        assertTrue(out.contains("[error] The skin folder could not be read; the previous skins are kept."), out);
        // After the failed reload the skin counts and the generation stay as they were, while the
        // rejected count becomes 1.
        assertTrue(out.contains("Loaded skins: 2 (1 classic, 1 slim)\nRejected files: 1\nCatalog generation: 2"), out);
    }

    @Test
    void listPagesTheSkinsInKeyOrder(@TempDir Path dir) throws Exception {
        GameSession game = new GameSession(dir);
        for (int i = 10; i < 24; i++) {
            game.skin("skin" + i + ".png", i % 2 == 0);
        }
        game.world(RenderJobsTest.world(true, 1));
        String out = game.run("/guardskins list", "/guardskins list 2", "/guardskins list 9");
        // Page 1 ends at skin21.png, so twelve entries fit on a page; the even numbers were
        // written with a true flag and list as slim.
        assertTrue(out.contains("Skins, page 1 of 2 (14 in all):\n  skin10.png  [slim]\n  skin11.png  [classic]\n"), out);
        assertTrue(out.contains("  skin21.png  [classic]\nUse /guardskins list <page> for another page."), out);
        assertEquals(2, GameSession.count(out, "Skins, page 2 of 2 (14 in all):\n  skin22.png  [slim]\n  skin23.png  [classic]\n"),
                "page 2, and a page past the end shows the last: " + out);
    }

    static void replaceWithFile(Path folder) {
        try (Stream<Path> files = Files.walk(folder)) {
            // Reverse order sorts a child path before its parent, so files and subfolders are gone
            // before their folder is deleted.
            for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(file);
            }
            // A plain file now sits at the folder path, which is what makes the next reload fail
            // to read it.
            Files.writeString(folder, "not a folder");
        } catch (IOException e) {
            // Wrapped unchecked so the method can serve as a Runnable step.
            throw new UncheckedIOException(e);
        }
    }
}
