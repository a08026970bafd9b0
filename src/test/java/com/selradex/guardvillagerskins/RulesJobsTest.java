/*
 * Checks rules mode end to end: a rule file with three pools and three rules, five skins, and a
 * three-guard world where guard 1 matches the desert rule, guard 2 the knight rule and guard 3 is
 * set per test. Tests edit the world or rule file between input lines and compare render lines,
 * status text and command replies. The game helper builds the shared start: rules mode with a
 * 20-tick change delay, guard 3 in the Nether and the crosshair on guard 1.
 */
package com.selradex.guardvillagerskins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rules mode: guards take skins from the pools their rules name, and the rule commands report them. */
class RulesJobsTest {

    /**
     * The desert rule asks for the desert variant, a sandy-tagged biome and a ranged main hand and
     * shows the overlay; the knight rule asks for a shield and a sword-tagged main hand; the
     * nether rule asks for the Nether and no weapon.
     */
    static final String RULES = """
            [pools.desert]
            skins = "desert/**"
            [pools.knights]
            skins = "knights/**"
            [pools.nether]
            skins = "nether/*.png"
            [[rules]]
            id = "desert_archers"
            priority = 5
            pools = "desert"
            overlay = "show"
            [rules.when]
            variant = "desert"
            biome = "#minecraft:is_sandy"
            mainHand = { category = "ranged" }
            [[rules]]
            id = "shield_knights"
            pools = "knights"
            [rules.when]
            shield = true
            mainHand = { item = "#minecraft:swords" }
            [[rules]]
            id = "nether"
            pools = "nether"
            [rules.when]
            dimension = "minecraft:the_nether"
            weaponless = true
            """;

    /** Guard 1 a desert archer, guard 2 a knight with a shield, guard 3 unarmed as given. */
    static String world(long gameTime, String crosshair, String guard3) {
        // The crosshair line sits above the first table, so it is a top-level key; guard 3's text
        // follows its uuid, so its keys land in that guard's table. Guard 1 holds the bow, whose
        // class bow has to satisfy the desert rule's ranged category.
        return """
                gameTime = %d
                guardSteve = true
                %s
                [[items]]
                id = "minecraft:bow"
                class = "bow"
                [[items]]
                id = "minecraft:iron_sword"
                class = "sword"
                tags = ["minecraft:swords"]
                [[items]]
                id = "minecraft:shield"
                class = "shield"
                [[biomes]]
                id = "minecraft:desert"
                tags = ["minecraft:is_sandy"]
                [[biomes]]
                id = "minecraft:plains"
                [[guards]]
                uuid = "00000000-0000-0000-0000-000000000001"
                variant = "desert"
                biome = "minecraft:desert"
                dimension = "minecraft:overworld"
                mainHand = "minecraft:bow"
                [[guards]]
                uuid = "00000000-0000-0000-0000-000000000002"
                variant = "plains"
                biome = "minecraft:plains"
                dimension = "minecraft:overworld"
                mainHand = "minecraft:iron_sword"
                offHand = "minecraft:shield"
                [[guards]]
                uuid = "00000000-0000-0000-0000-000000000003"
                %s
                """.formatted(gameTime, crosshair, guard3);
    }

    /**
     * A plains variant in the Nether with empty hands, so guard 3 falls to the nether rule.
     */
    static final String IN_THE_NETHER = "variant = \"plains\"\nbiome = \"minecraft:plains\"\ndimension = \"minecraft:the_nether\"";
    static final String AIMED = "crosshair = \"00000000-0000-0000-0000-000000000001\"";

    static GameSession game(Path dir) {
        GameSession game = new GameSession(dir);
        // plain.png lies under none of the three pool patterns, so only the all pool holds it.
        for (String name : List.of("desert/d1.png", "desert/d2.png", "knights/k.png", "nether/n.png", "plain.png")) {
            game.skin(name, false);
        }
        game.config("[selection]\nselectionMode = \"rules\"\ncontextChangeDelayTicks = 20\n");
        game.rules(RULES);
        game.world(world(0, AIMED, IN_THE_NETHER));
        return game;
    }

    @Test
    void guardsTakeSkinsFromTheirRulesPoolsWithTheRulesOverlayAndTheChangeDelay(@TempDir Path dir) throws Exception {
        GameSession game = game(dir);
        String desertArcher = "variant = \"desert\"\nbiome = \"minecraft:desert\"\ndimension = \"minecraft:overworld\"\n"
                + "mainHand = \"minecraft:bow\"";
        // Guard 3 becomes a desert archer at game time 0, then the clock moves to 20 with nothing
        // else changed; with the 20-tick delay only the third render shows the move.
        String out = game.run("render",
                (Runnable) () -> game.world(world(0, AIMED, desertArcher)), "render",
                (Runnable) () -> game.world(world(20, AIMED, desertArcher)), "render");
        List<String> desert = List.of(game.texture("desert/d1.png"), game.texture("desert/d2.png"));
        String nether = game.texture("nether/n.png");
        // Guard 1 draws the overlay because its rule says show; guard 2's rule sets none, so its
        // overlay stays hidden.
        List<String> first = RenderJobsTest.renders(out, 0, 3);
        assertTrue(desert.stream().anyMatch(skin -> first.get(0).contains(skin + " arms=classic overlay=drawn")), out);
        assertTrue(first.get(1).contains(game.texture("knights/k.png") + " arms=classic overlay=hidden"), out);
        assertTrue(first.get(2).contains(nether), out);
        assertTrue(RenderJobsTest.renders(out, 1, 3).get(2).contains(nether), "held back for 20 ticks: " + out);
        String moved = RenderJobsTest.renders(out, 2, 3).get(2);
        assertTrue(desert.stream().anyMatch(skin -> moved.contains(skin + " arms=classic overlay=drawn")), out);
    }

    @Test
    void aBrokenEditKeepsTheLastGoodRulesOrDegradesWhenNoneWorked(@TempDir Path dir) throws Exception {
        GameSession game = game(dir);
        // Pointing the nether rule at a missing pool makes the edited file fail, while the rules
        // loaded at launch stay in force for status and render.
        String out = game.run((Runnable) () -> game.rules(RULES.replace("pools = \"nether\"", "pools = \"nowhere\"")),
                "/guardskins reload", "/guardskins status", "render");
        String kept = "The rule file has errors; the last working rules are in use.";
        // The 4 pools are the three declared plus all, and the 3 enabled rules are the last
        // working ones.
        assertTrue(out.contains("Rules: 4 pool(s), 3 enabled rule(s); 1 error(s), 0 warning(s).\n" + kept), out);
        assertTrue(out.contains(kept + "\nRule file problems: 1 error(s), 0 warning(s)."), out);
        assertTrue(RenderJobsTest.renders(out, 0, 3).get(1).contains(game.texture("knights/k.png")), out);
        // A fresh launch on the same folder still finds the broken file and has no working rules
        // to keep, so it falls back to the all pool with every skin eligible.
        String degraded = game.run("/guardskins status");
        assertTrue(degraded.contains("The rule file is unusable; every skin is eligible for every guard."), degraded);
        assertTrue(degraded.contains("Rules: 1 pool(s), 0 rule(s) (0 enabled), 5 eligible skin(s)"), degraded);
    }

    @Test
    void ruleAndPoolCommandsReportTheLoadedBookAndTheFileOnDisk(@TempDir Path dir) throws Exception {
        GameSession game = game(dir);
        // validate reads the rule file on disk, while rules, pools and explain report the book
        // loaded at launch, so the two edits show up only in the validate replies.
        String out = game.run("/guardskins rules", "/guardskins rules list 2", "/guardskins rules validate",
                (Runnable) () -> game.rules("colour = \"red\"\n" + RULES), "/guardskins rules validate",
                (Runnable) () -> game.rules(RULES.replace("\"show\"", "\"sometimes\"")), "/guardskins rules validate",
                "/guardskins pools", "/guardskins pools show desert", "suggest /guardskins pools show ",
                "suggest /guardskins pools show de", "/guardskins pools show nope", "/guardskins explain",
                (Runnable) () -> game.world(world(0, "", IN_THE_NETHER)), "/guardskins explain");
        String list = "Rules, page 1 of 1 (3 in all):\n  desert_archers  p5  select desert\n"
                + "  shield_knights  p0  select knights\n  nether  p0  select nether\n";
        // rules and rules list 2 both print page 1: three rules fill one page, and a page past the
        // end shows that last page.
        assertEquals(2, GameSession.count(out, list), "rules, and a page past the end of rules list: " + out);
        assertTrue(out.contains("The rule file is valid: 4 pool(s), 3 rule(s)."), out);
        // An unknown top-level key is only a warning, so the file stays valid.
        assertTrue(out.contains("The rule file is valid with problems: 0 error(s), 1 warning(s).\n"
                + "  warning at colour: unknown key"), out);
        // An unknown overlay value rejects the file; the path counts rules from 1, so
        // desert_archers is rules[1].
        assertTrue(out.contains("[error] The rule file is rejected:\n"
                + "  error at rules[1] (desert_archers).overlay: unknown value \"sometimes\""), out);
        assertTrue(out.contains("Pools, page 1 of 1 (4 in all):\n  all  5 skin(s)\n  desert  2 skin(s)\n"
                + "  knights  1 skin(s)\n  nether  1 skin(s)"), out);
        assertTrue(out.contains("Pool desert, page 1 of 1 (2 skin(s)):\n  desert/d1.png  x1\n  desert/d2.png  x1"), out);
        // An empty prefix suggests every pool, "de" only desert.
        assertTrue(out.contains("suggestions: all desert knights nether\nsuggestions: desert\n"), out);
        assertTrue(out.contains("[error] Unknown pool: nope"), out);
        // Explain reports the aimed-at guard 1, heading it with the first eight characters of its
        // UUID.
        assertTrue(out.contains("Guard 00000000:\nMode: rules\nVariant: desert\nBiome: minecraft:desert\n"
                + "Dimension: minecraft:overworld\n"), out);
        assertTrue(out.contains("Rule: desert_archers (rule)\nPool: desert (2 candidate(s))\n"), out);
        assertTrue(out.contains("Biome overlay: shown (show)"), out);
        // With the crosshair line empty, no guard is aimed at.
        assertTrue(out.contains("[error] Look at a guard to explain its skin."), out);
        // No reply may show a bare translation key.
        assertFalse(out.contains("commands.guardvillagerskins."), out);
    }
}
