/*
 * Runs whole games through GameSession and checks the line each "render" input prints per guard:
 * its texture, arm model and overlay state. Input lines alternate with Runnables that rewrite the
 * config, world or skins, so one run shows how each edit changes what is drawn. RulesJobsTest
 * reuses the world and renders helpers.
 */
package com.selradex.guardvillagerskins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Guards wear their skins through the woven renderer mixins, and config edits take effect. */
class RenderJobsTest {

    private static final String GV = "guardvillagers:textures/entity/guard/";

    /**
     * Guard numbers start at 1 and become the UUID's last digit; every guard is a plains variant
     * in the overworld's plains biome.
     */
    static String world(boolean guardSteve, int guards) {
        StringBuilder world = new StringBuilder("guardSteve = " + guardSteve + "\n");
        for (int i = 1; i <= guards; i++) {
            world.append("[[guards]]\nuuid = \"00000000-0000-0000-0000-00000000000").append(i)
                    .append("\"\nvariant = \"plains\"\nbiome = \"minecraft:plains\"\ndimension = \"minecraft:overworld\"\n");
        }
        return world.toString();
    }

    /** The lines of the {@code index}-th {@code render}, one per guard. */
    static List<String> renders(String output, int index, int guards) {
        List<String> lines = output.lines().filter(line -> line.contains(" texture=")).toList();
        return lines.subList(index * guards, (index + 1) * guards);
    }

    @Test
    void guardsWearSkinsOnTheRightModelAndOverlayAndOtherwiseStayUntouched(@TempDir Path dir) throws Exception {
        GameSession game = new GameSession(dir);
        game.skin("a_slim.png", false);
        game.world(world(true, 1));
        String skin = game.texture("a_slim.png");
        // Renders in order: defaults, overlay on, mod disabled, re-enabled with guardSteve false,
        // then guardSteve true again after the only skin is deleted and a reload. Back-to-back
        // Runnables both run before the next line is read.
        String out = game.run("render",
                (Runnable) () -> game.config("[general]\napplyBiomeVariantOverlay = true\n"), "render",
                (Runnable) () -> game.config("[general]\nenabled = false\n"), "render",
                (Runnable) () -> game.config("[general]\nenabled = true\n"),
                (Runnable) () -> game.world(world(false, 1)), "render",
                (Runnable) () -> game.world(world(true, 1)),
                (Runnable) () -> delete(game.skinDir().resolve("a_slim.png")), "/guardskins reload", "render");
        String guard = "00000000-0000-0000-0000-000000000001 texture=";
        // The slim skin swaps in the slim model; a guard drawn without a skin is on the renderer's
        // own classic model again.
        assertTrue(out.contains(guard + skin + " arms=slim overlay=hidden"), out);
        assertTrue(out.contains(guard + skin + " arms=slim overlay=drawn"), out);
        // guard_steve.png is expected while guardSteve is true, and guard_plains.png from the one
        // render with it false.
        assertTrue(out.contains(guard + GV + "guard_steve.png arms=classic overlay=drawn"), out);
        assertTrue(out.contains(guard + GV + "guard_plains.png arms=classic overlay=drawn"), out);
        // Render 2 had the mod disabled and render 4 had no skin left; both must draw the guard
        // alike.
        assertEquals(renders(out, 2, 1), renders(out, 4, 1), "no skin left: Guard Villagers draws the guard");
    }

    @Test
    void configEditsReassignOrRescanAsTheSettingsSay(@TempDir Path dir) throws Exception {
        GameSession game = new GameSession(dir);
        for (String name : List.of("a.png", "b.png", "c.png", "d.png", "e.png", "f.png")) {
            game.skin(name, false);
        }
        game.world(world(true, 4));
        // Renders in order: default seed, seed 12345, rules mode without a rule file, maxSkinCount
        // 1, then arms forced slim. Each config write replaces the whole file, so the seed is
        // repeated in every later text.
        String out = game.run("render",
                (Runnable) () -> game.config("[general]\nselectionSeed = 12345\n"), "render", "/guardskins status",
                (Runnable) () -> game.config("[general]\nselectionSeed = 12345\n[selection]\nselectionMode = \"rules\"\n"),
                "render",
                (Runnable) () -> game.config("[general]\nselectionSeed = 12345\n[loading]\nmaxSkinCount = 1\n"),
                "render", "/guardskins status",
                (Runnable) () -> game.config("[general]\nselectionSeed = 12345\n[models]\narmModelDetection = \"slim\"\n"
                        + "[loading]\nmaxSkinCount = 1\n"), "render");
        assertNotEquals(renders(out, 0, 4), renders(out, 1, 4), "a new seed reassigns the guards");
        assertTrue(out.contains("Catalog generation: 1\n"), "a new seed does not rescan: " + out);
        assertEquals(renders(out, 1, 4), renders(out, 2, 4), "rules mode with no rule file picks as flat mode");
        // maxSkinCount 1 loads one of the six files, rejects the other five and rescans, raising
        // the generation from 1 to 2.
        assertTrue(out.contains("Loaded skins: 1 (1 classic, 0 slim)\nRejected files: 5\nCatalog generation: 2"), out);
        String first = game.texture("a.png");
        // The one skin kept is a.png, so all four guards wear it.
        assertTrue(renders(out, 3, 4).stream().allMatch(line -> line.contains(first + " arms=classic")), out);
        assertTrue(renders(out, 4, 4).stream().allMatch(line -> line.contains(first + " arms=slim")), out);
    }

    @Test
    void aTagUpdateDropsAHeldBackAssignment(@TempDir Path dir) throws Exception {
        GameSession game = new GameSession(dir);
        game.skin("knights/k.png", false);
        game.skin("plain/p.png", false);
        game.config("[selection]\nselectionMode = \"rules\"\ncontextChangeDelayTicks = 200\n");
        game.rules("[pools.knights]\nskins = \"knights/**\"\n[pools.plain]\nskins = \"plain/**\"\n"
                + "[[rules]]\nid = \"armed\"\npools = \"knights\"\n[rules.when.mainHand]\ncategory = \"sword\"\n"
                + "[[rules]]\nid = \"unarmed\"\npools = \"plain\"\n");
        String items = "[[items]]\nid = \"minecraft:iron_sword\"\nclass = \"sword\"\ntags = %s\n";
        // Appended after the guard's keys, mainHand still belongs to that [[guards]] table in
        // TOML; the sword item starts with no tags.
        game.world(world(true, 1) + "mainHand = \"minecraft:iron_sword\"\n" + items.formatted("[]"));
        String out = game.run("render",
                (Runnable) () -> game.world(world(true, 1) + items.formatted("[]")), "render",
                (Runnable) () -> game.world(world(true, 1) + items.formatted("[\"minecraft:swords\"]")), "render");
        String knight = game.texture("knights/k.png");
        assertTrue(renders(out, 0, 1).get(0).contains(knight), out);
        // The unarmed context is held back by the 200-tick delay, so the knight skin stays.
        assertTrue(renders(out, 1, 1).get(0).contains(knight), "the changed context is held back: " + out);
        // A change to the item's tags alone drops the held assignment, so the guard takes the
        // plain skin at once.
        assertTrue(renders(out, 2, 1).get(0).contains(game.texture("plain/p.png")), "the tag update re-picks: " + out);
    }

    /**
     * Unchecked, so the delete can run inside a Runnable step.
     */
    static void delete(Path file) {
        try {
            Files.delete(file);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
