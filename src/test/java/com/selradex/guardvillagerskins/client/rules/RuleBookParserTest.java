/*
 * Feeds TOML text through RuleBookParser.read and checks the PreparedRuleBook it yields: pools,
 * defaults, rule order, overrides and the derived context requirements. Separate tests check three
 * things: that each malformed key is reported with its path and severity, that each when-condition
 * kind matches against hand-built GuardSkinContext values, and that PoolBinder.bind turns the book
 * plus a set of loaded skin keys into weighted pools. Each test writes its rules into the per-test
 * temporary directory through the book helper.
 */
package com.selradex.guardvillagerskins.client.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rule file's format, its diagnostics, its conditions and the pool binding. */
class RuleBookParserTest {

    /**
     * JUnit injects a fresh directory for each test method, so rule files never carry over between
     * tests.
     */
    @TempDir
    Path dir;

    /**
     * Writes the text to rules.toml and parses it; a second call in the same test overwrites the
     * same file.
     */
    private PreparedRuleBook book(String toml) throws IOException {
        return RuleBookParser.read(Files.writeString(dir.resolve("rules.toml"), toml));
    }

    @Test
    void readsAFullFile() throws IOException {
        PreparedRuleBook book = book("""
                [defaults]
                noMatch = "upstream"
                fallbackPool = "desert"
                [pools.desert]
                skins = ["desert/**", "*_sand.png"]
                weight = 1.5
                [pools.captains]
                skins = "captains/*.png"
                [[skins]]
                match = "desert/captain.png"
                addTo = "captains"
                poolWeights = { captains = 5 }
                [[weapons]]
                id = "spears"
                items = ["somemod:spear", "#somemod:spears"]
                add = "melee"
                [[rules]]
                id = "low"
                pools = "all"
                [[rules]]
                id = "archers"
                priority = 10
                pools = ["desert", "captains"]
                poolMode = "first_non_empty"
                onEmpty = "fallback"
                salt = "x"
                overlay = "hide"
                [rules.when]
                biome = "#minecraft:is_badlands"
                mainHand.category = "ranged"
                [[rules]]
                id = "off"
                enabled = false
                action = "upstream"
                priority = 10
                when.dimension = "minecraft:the_nether"
                [[rules]]
                id = "variant"
                priority = 10
                when.variant = "Desert"
                when.shield = true
                """);

        assertTrue(book.valid(), () -> book.diagnostics().toString());
        assertEquals(List.of(), book.diagnostics());
        // A pool named all is present ahead of the declared pools even though the file never
        // declares it; the declared pools keep file order.
        assertEquals(List.of("all", "desert", "captains"), List.copyOf(book.pools().keySet()));
        assertEquals(1.5, book.pools().get("desert").weight());
        // noMatch comes back as an enum parsed from lower-case text, stored with the fallback pool
        // name in the Defaults record.
        assertEquals(new PreparedRuleBook.Defaults(EmptyBehavior.UPSTREAM, "desert"), book.defaults());
        // Priority descending, then declaration order.
        assertEquals(List.of("archers", "off", "variant", "low"), book.rules().stream().map(SkinRule::id).toList());
        SkinRule archers = book.rules().get(0);
        assertEquals(List.of("desert", "captains"), archers.pools());
        // Wrapping four differently typed values in one list lets a single assertion compare them
        // all.
        assertEquals(List.of(SkinRule.PoolMode.FIRST_NON_EMPTY, EmptyBehavior.FALLBACK, "x", OverlayPolicy.HIDE),
                List.of(archers.poolMode(), archers.onEmpty(), archers.selectionSalt(), archers.overlay()));
        assertEquals(SkinRule.Action.UPSTREAM, book.rules().get(1).action());
        // The integer 5 in the inline table is read as the double 5.0.
        assertEquals(Map.of("captains", 5.0), book.skinOverrides().get(0).poolWeights());
        // A single string for add becomes a one-element set.
        assertEquals(Set.of("melee"), book.weaponOverrides().get(0).addCategories());
        // The disabled rule reads no dimension; the tag-matching weapon override makes the category
        // and shield conditions read the hands' tags.
        assertEquals(new ContextRequirements(true, true, true, false, true, true, true, true, true),
                book.requirements());
        // Only the digest's length is pinned, not its value.
        assertEquals(16, book.sourceDigest().length());
    }

    @Test
    void namesEachProblemWithItsPlace() throws IOException {
        // Each entry below carries its own defects, so every expected diagnostic can be traced to
        // the key that causes it.
        PreparedRuleBook broken = book("""
                typo = 1
                [defaults]
                noMatch = "continue"
                fallbackPool = "nope"
                [pools.bad]
                skins = ["/abs"]
                weight = 0
                [[skins]]
                match = "a.png"
                addTo = "ghost"
                colour = "red"
                [[weapons]]
                items = "bad id!"
                add = "laser"
                [[rules]]
                id = "desert_archers"
                pools = "ghost"
                poolMode = "sum"
                [rules.when]
                biome = "#bad tag"
                shield = "yes"
                [rules.when.mainHand]
                category = "laser"
                hue = 1
                [[rules]]
                id = "desert_archers"
                priority = 1.5
                [[rules]]
                action = "select"
                """);

        assertFalse(broken.valid());
        // Paths use 1-based array indices, with the rule id in parentheses when one is given;
        // rules[2] repeats the id of rules[1] and is flagged at id, and rules[3] has no id at all.
        // Collecting to a set makes the check ignore order.
        assertEquals(Set.of("W typo", "E defaults.noMatch", "E defaults.fallbackPool", "E pools.bad.skins",
                "E pools.bad.weight", "E skins[1].addTo", "W skins[1].colour", "E weapons[1].items",
                "E weapons[1].add", "E rules[1] (desert_archers).pools", "E rules[1] (desert_archers).poolMode",
                "E rules[1] (desert_archers).when.biome", "E rules[1] (desert_archers).when.shield",
                "E rules[1] (desert_archers).when.mainHand.category",
                "W rules[1] (desert_archers).when.mainHand.hue", "E rules[2] (desert_archers).id",
                "E rules[2] (desert_archers).priority", "E rules[3].id"),
                broken.diagnostics().stream().map(d -> (d.isError() ? "E " : "W ") + d.where())
                        .collect(Collectors.toSet()));
        // The three warnings are the unknown keys typo, colour and hue; every other finding is an
        // error.
        assertEquals(3, broken.warningCount());
        assertTrue(broken.diagnostics().stream().map(RuleDiagnostic::describe).toList()
                .contains("error at rules[1] (desert_archers).when.biome: bad biome selector \"#bad tag\""));

        // A misspelled key alone is only a warning, so the book still counts as valid.
        PreparedRuleBook warned = book("[pools.a]\nskins = \"a/**\"\nwieght = 2\n");
        assertTrue(warned.valid());
        assertEquals(List.of(RuleDiagnostic.warning("pools.a.wieght", "unknown key")), warned.diagnostics());

        // An unclosed table header is a TOML syntax failure, reported as exactly one error.
        PreparedRuleBook unparsable = book("[rules\n");
        assertFalse(unparsable.valid());
        assertEquals(1, unparsable.errorCount());

        // Reading a file that does not exist gives a valid, empty book with no diagnostics.
        PreparedRuleBook missing = RuleBookParser.read(dir.resolve("absent.toml"));
        assertTrue(missing.valid());
        assertEquals(List.of(), missing.diagnostics());
    }

    @Test
    void conditionsTestEachContextField() throws IOException {
        PreparedRuleBook book = book("""
                [[rules]]
                id = "variant"
                when.variant = ["Desert", "snow"]
                [[rules]]
                id = "biomeTag"
                when.biome = ["minecraft:ocean", "#minecraft:is_hot"]
                [[rules]]
                id = "dimension"
                when.dimension = "minecraft:the_nether"
                [[rules]]
                id = "mainItem"
                when.mainHand.item = ["minecraft:bow", "#forge:crossbows"]
                [[rules]]
                id = "offCategory"
                when.offHand.category = "shield"
                [[rules]]
                id = "shield"
                when.shield = true
                [[rules]]
                id = "weaponless"
                when.weaponless = true
                [[rules]]
                id = "desertRanged"
                when = { variant = "desert", mainHand = { category = "ranged" } }
                [[rules]]
                id = "always"
                """);
        assertTrue(book.valid(), () -> book.diagnostics().toString());
        UUID id = UUID.randomUUID();
        // desertArcher carries the variant desert, the is_hot biome tag, a bow in the main hand, a
        // shield in the off hand and a true shield flag.
        var desertArcher = new GuardSkinContext(id, "desert", "minecraft:desert", Set.of("minecraft:is_hot"),
                "minecraft:overworld", "minecraft:bow", Set.of(), Set.of("bow", "ranged"),
                "minecraft:shield", Set.of(), Set.of("shield"), true);
        var netherCrossbow = new GuardSkinContext(id, "plains", "minecraft:plains", Set.of(), "minecraft:the_nether",
                "minecraft:crossbow", Set.of("forge:crossbows"), Set.of("crossbow", "ranged"),
                null, Set.of(), Set.of("empty"), false);
        var unarmed = new GuardSkinContext(id, "plains", "minecraft:plains", Set.of(), "minecraft:overworld",
                null, Set.of(), Set.of("empty", "weaponless"), null, Set.of(), Set.of("empty", "weaponless"), false);

        // variant matches even though the rule says Desert and the context says desert;
        // desertRanged needs both its variant and its main-hand category.
        assertEquals(List.of("variant", "biomeTag", "mainItem", "offCategory", "shield", "desertRanged", "always"),
                matching(book, desertArcher));
        // netherCrossbow reaches mainItem only through its forge:crossbows tag, and it misses
        // desertRanged because its variant is plains, despite its ranged category.
        assertEquals(List.of("dimension", "mainItem", "always"), matching(book, netherCrossbow));
        assertEquals(List.of("weaponless", "always"), matching(book, unarmed));
        // Nothing gathered matches no condition on it.
        assertEquals(List.of("always"), matching(book, GuardSkinContext.bare(id)));
    }

    /**
     * Keeps the book's rule order; with no priorities set, that is declaration order.
     */
    private static List<String> matching(PreparedRuleBook book, GuardSkinContext context) {
        return book.rules().stream().filter(rule -> rule.condition().matches(context)).map(SkinRule::id).toList();
    }

    @Test
    void bindsPoolsThenAppliesSkinOverridesInOrder() throws IOException {
        // Pool names are one pool however they are cased or spaced.
        PreparedRuleBook book = book("""
                [defaults]
                fallbackPool = "Desert"
                [pools.desert]
                skins = ["desert/**", "*/*_sand.png"]
                weight = 2
                [pools.Captains]
                [[skins]]
                match = "desert/captain.png"
                addTo = " CAPTAINS "
                removeFrom = "All"
                poolWeights = { Captains = 5 }
                [[skins]]
                match = "gone/**"
                exclude = true
                [[skins]]
                match = "plains/c.png"
                weight = 3
                [[skins]]
                match = "nothing/**"
                [[rules]]
                id = "captains"
                pools = ["captains", "DESERT"]
                """);
        // The unmatched skins[4] is not reported here: only the loaded keys can show that a
        // pattern matches nothing, so that warning comes from binding.
        assertEquals(List.of(), book.diagnostics());
        // The fallback pool written as Desert is stored lower-cased.
        assertEquals("desert", book.defaults().fallbackPool());
        assertEquals(List.of("captains", "desert"), book.rules().get(0).pools());
        // A LinkedHashSet keeps the keys in insertion order.
        var keys = new java.util.LinkedHashSet<>(List.of("desert/a.png", "desert/captain.png", "gone/x.png",
                "plains/b_sand.png", "plains/c.png"));

        PoolBinder.Bound bound = PoolBinder.bind(book, keys);

        // Trace: gone/x.png is excluded from every pool; desert/captain.png is removed from all
        // and added to captains at weight 5; plains/c.png gets weight 3 in all; the desert
        // patterns pick up both desert files and plains/b_sand.png, each at the pool weight 2.
        assertEquals("{all={desert/a.png=1.0, plains/b_sand.png=1.0, plains/c.png=3.0}, "
                + "desert={desert/a.png=2.0, desert/captain.png=2.0, plains/b_sand.png=2.0}, "
                + "captains={desert/captain.png=5.0}}", bound.pools().toString());
        assertEquals(List.of(RuleDiagnostic.warning("skins[4]", "matches no loaded skin")), bound.diagnostics());
    }
}
