/*
 * Turns the rule file into a PreparedRuleBook in one pass over its TOML tree, in a fixed order:
 * pools first, so that defaults, skin overrides, weapon overrides and rules can check the pool ids
 * they name, then defaults, then the three arrays of tables. Every section is wrapped in a Table
 * that remembers which keys were asked for; calling done() on it turns the keys never read into
 * warnings. The typed readers share one diagnostics list: a bad value records an error and yields
 * a default, so parsing always runs to the end. The book is valid only when that list holds no
 * error, and its context requirements come from the rules that are active.
 */
package com.selradex.guardvillagerskins.client.rules;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.selradex.guardvillagerskins.client.skin.StableSkinSelector;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

/**
 * Reads {@code config/guardvillagerskins-rules.toml} into a {@link PreparedRuleBook}. It never
 * throws: every problem becomes a {@link RuleDiagnostic} naming its place in the file, such as
 * {@code rules[2] (desert_archers).when.biome}; array entries are counted from 1.
 */
public final class RuleBookParser {

    /**
     * Belongs to one parser instance, and read() makes a new instance for each file, so
     * diagnostics from separate reads never mix.
     */
    private final List<RuleDiagnostic> diagnostics = new ArrayList<>();

    private RuleBookParser() {}

    /** A missing file is a valid book that changes nothing: every skin in the fallback pool. */
    public static PreparedRuleBook read(Path file) {
        // Kept outside the try block so the digest is computed from exactly the bytes that were
        // parsed.
        byte[] bytes;
        // Insertion-ordered maps keep the pools in file order.
        CommentedConfig toml = TomlFormat.newConfig(LinkedHashMap::new);
        try {
            bytes = Files.readAllBytes(file);
            new TomlParser().parse(new String(bytes, StandardCharsets.UTF_8), toml, ParsingMode.REPLACE);
        } catch (NoSuchFileException e) {
            return PreparedRuleBook.allSkins(List.of());
        } catch (IOException | RuntimeException e) {
            return PreparedRuleBook.allSkins(List.of(RuleDiagnostic.error(String.valueOf(file.getFileName()),
                    "cannot be read: " + e.getMessage())));
        }
        return new RuleBookParser().parse(toml.valueMap(), StableSkinSelector.shortDigest(bytes, 8));
    }

    /** The place of an array entry, e.g. {@code skins[3]}. */
    static String place(String array, int declarationOrder) {
        // Turns a zero-based index into the one-based form the file's readers count in, so
        // declaration order 0 of "skins" gives "skins[1]".
        return array + "[" + (declarationOrder + 1) + "]";
    }

    private PreparedRuleBook parse(Map<String, Object> file, String digest) {
        // An empty place makes at() return bare keys, such as "pools" rather than ".pools".
        Table root = new Table(file, "");
        Map<String, PreparedRuleBook.Pool> pools = new LinkedHashMap<>();
        // Put in before the file's pools so it comes first; a file pool named "all" (in any case,
        // since ids are lower-cased) replaces it and keeps that first position.
        pools.put(PreparedRuleBook.ALL, PreparedRuleBook.EVERY_SKIN);
        Table poolTables = table(root, "pools");
        // An absent [pools] table reads as empty, which leaves only the built-in pool. Two names
        // that normalize to the same id keep the later definition.
        for (String id : poolTables.values.keySet()) {
            Table pool = table(poolTables, id);
            pools.put(poolId(id), new PreparedRuleBook.Pool(each(pool, "skins", GlobPattern::compile, "glob"),
                    weight(pool, "weight", 1.0)));
            pool.done();
        }

        Table defaultsTable = table(root, "defaults");
        EmptyBehavior noMatch =
                choice(defaultsTable, "noMatch", EmptyBehavior::parseTerminal, EmptyBehavior.FALLBACK);
        String fallbackPool = poolId(text(defaultsTable, "fallbackPool", PreparedRuleBook.ALL));
        // An unknown fallback pool is recorded as an error but still kept, so the book that
        // results is invalid.
        knownPool(pools, fallbackPool, defaultsTable.at("fallbackPool"));
        defaultsTable.done();

        List<SkinOverride> skinOverrides = new ArrayList<>();
        // Parsed after the pools so that addTo, removeFrom and poolWeights can be checked against
        // the full set of pools.
        List<Map<String, Object>> skinTables = tables(root, "skins");
        for (int i = 0; i < skinTables.size(); i++) {
            Table skin = new Table(skinTables.get(i), place("skins", i));
            List<GlobPattern> match = each(skin, "match", GlobPattern::compile, "glob");
            boolean exclude = flag(skin, "exclude", false);
            List<String> addTo = poolIds(skin, "addTo", pools);
            List<String> removeFrom = poolIds(skin, "removeFrom", pools);
            Double weight = weight(skin, "weight", null);
            Table weightTable = table(skin, "poolWeights");
            Map<String, Double> poolWeights = new LinkedHashMap<>();
            for (String id : weightTable.values.keySet()) {
                Double poolWeight = weight(weightTable, id, null);
                String pool = poolId(id);
                // A weight is stored only for a known pool and a positive value; weight() has
                // already recorded the error for a bad value.
                if (knownPool(pools, pool, weightTable.at(id)) && poolWeight != null) {
                    poolWeights.put(pool, poolWeight);
                }
            }
            skinOverrides.add(new SkinOverride(i, match, Set.copyOf(addTo), Set.copyOf(removeFrom), weight,
                    poolWeights, exclude));
            skin.done();
        }

        List<WeaponOverride> weaponOverrides = new ArrayList<>();
        List<Map<String, Object>> weaponTables = tables(root, "weapons");
        for (int i = 0; i < weaponTables.size(); i++) {
            Table weapon = new Table(weaponTables.get(i), place("weapons", i));
            // A weapon entry without an id takes its place string as its id, for example
            // "weapons[1]".
            weaponOverrides.add(new WeaponOverride(text(weapon, "id", weapon.where),
                    whole(weapon, "priority", 0), i,
                    each(weapon, "items", IdSelector::compile, "item selector"),
                    Set.copyOf(categories(weapon, "add")), Set.copyOf(categories(weapon, "remove"))));
            weapon.done();
        }

        List<SkinRule> rules = new ArrayList<>();
        Set<String> ruleIds = new HashSet<>();
        List<Map<String, Object>> ruleTables = tables(root, "rules");
        for (int i = 0; i < ruleTables.size(); i++) {
            // Reads the raw map directly, so the name can be put into the place before the id is
            // checked, giving places such as "rules[2] (desert_archers).id" on every diagnostic
            // for this rule.
            Object rawId = ruleTables.get(i).get("id");
            String named = rawId instanceof String text && !text.isBlank() ? " (" + text + ")" : "";
            Table rule = new Table(ruleTables.get(i), place("rules", i) + named);
            // A blank or repeated id is an error, yet the rule is still added, and the book is
            // then invalid.
            String id = text(rule, "id", "");
            if (id.isBlank()) {
                error(rule.at("id"), "every rule needs an id");
            } else if (!ruleIds.add(id)) {
                error(rule.at("id"), "another rule already has this id");
            }
            rules.add(new SkinRule(id, whole(rule, "priority", 0), i, flag(rule, "enabled", true),
                    choice(rule, "action", SkinRule.Action::parse, SkinRule.Action.SELECT),
                    poolIds(rule, "pools", pools),
                    choice(rule, "poolMode", SkinRule.PoolMode::parse, SkinRule.PoolMode.UNION),
                    choice(rule, "onEmpty", EmptyBehavior::parse, EmptyBehavior.CONTINUE),
                    text(rule, "salt", ""),
                    choice(rule, "overlay", OverlayPolicy::parse, OverlayPolicy.INHERIT),
                    condition(table(rule, "when"))));
            rule.done();
        }
        // A stable sort: equal priorities keep their declaration order.
        rules.sort(Comparator.comparingInt(SkinRule::priority).reversed());
        // Runs only after every section has been read, so only keys that are truly unexpected at
        // the top level become warnings.
        root.done();

        // When any weapon override matches items by tag, category conditions need the hand's tags.
        boolean overrideTags = weaponOverrides.stream().anyMatch(WeaponOverride::needsTags);
        ContextRequirements.Collector collector = new ContextRequirements.Collector();
        // A disabled rule is never evaluated, so it reads nothing.
        rules.stream().filter(SkinRule::isActive)
                .forEach(rule -> rule.condition().collect(collector, overrideTags));

        // Warnings never affect validity; a single error does.
        boolean valid = diagnostics.stream().noneMatch(RuleDiagnostic::isError);
        return new PreparedRuleBook(valid, pools, rules, skinOverrides, weaponOverrides,
                new PreparedRuleBook.Defaults(noMatch, fallbackPool), collector.build(), digest, diagnostics);
    }

    private RuleCondition condition(Table when) {
        // Variants are trimmed and lower-cased here, so a condition compares them against the
        // context's variant in that form.
        List<String> variants = strings(when, "variant").stream()
                .map(variant -> variant.trim().toLowerCase(Locale.ROOT)).toList();
        RuleCondition condition = new RuleCondition(variants,
                each(when, "biome", IdSelector::compile, "biome selector"),
                each(when, "dimension", IdSelector::compile, "dimension selector"),
                hand(table(when, "mainHand")), hand(table(when, "offHand")),
                flag(when, "shield", null), flag(when, "weaponless", null));
        // Reports unknown keys inside "when"; each hand table reports its own keys in hand().
        when.done();
        return condition;
    }

    private RuleCondition.Hand hand(Table hand) {
        RuleCondition.Hand condition = new RuleCondition.Hand(each(hand, "item", IdSelector::compile,
                "item selector"), Set.copyOf(categories(hand, "category")));
        hand.done();
        return condition;
    }

    private List<String> categories(Table table, String key) {
        List<String> categories = strings(table, key);
        // An unknown category records an error but stays in the returned list.
        categories.stream().filter(category -> !WeaponCategories.BUILT_IN.contains(category))
                .forEach(category -> error(table.at(key), "unknown weapon category \"" + category + "\""));
        return categories;
    }

    private List<String> poolIds(Table table, String key, Map<String, PreparedRuleBook.Pool> pools) {
        // Ids are normalized before the lookup, so "Desert " finds pool "desert".
        List<String> ids = strings(table, key).stream().map(RuleBookParser::poolId).toList();
        ids.forEach(id -> knownPool(pools, id, table.at(key)));
        return ids;
    }

    /** Pool names are matched trimmed and lower-cased, as the commands look them up. */
    private static String poolId(String name) {
        return name.trim().toLowerCase(Locale.ROOT);
    }

    private boolean knownPool(Map<String, PreparedRuleBook.Pool> pools, String id, String where) {
        if (!pools.containsKey(id)) {
            error(where, "unknown pool \"" + id + "\"");
        }
        // Returns whether the pool is known, so a caller can leave out an entry that names an
        // unknown pool.
        return pools.containsKey(id);
    }

    /** Compiles each string; a bad one is an error and left out. */
    private <T> List<T> each(Table table, String key, Function<String, Optional<T>> compile, String what) {
        List<T> compiled = new ArrayList<>();
        for (String raw : strings(table, key)) {
            // A string that fails to compile records an error and is dropped, while the rest of
            // the list is kept.
            compile.apply(raw).ifPresentOrElse(compiled::add,
                    () -> error(table.at(key), "bad " + what + " \"" + raw + "\""));
        }
        return compiled;
    }

    /** A list of strings, or a single string standing for a list of one. */
    private List<String> strings(Table table, String key) {
        Object raw = table.get(key);
        if (raw == null) {
            return List.of();
        }
        if (raw instanceof String single) {
            return List.of(single);
        }
        // One entry that is not a string rejects the whole list, which then reads as empty.
        if (raw instanceof List<?> list && list.stream().allMatch(String.class::isInstance)) {
            return list.stream().map(String.class::cast).toList();
        }
        error(table.at(key), "expected a string or a list of strings");
        return List.of();
    }

    private <T> T choice(Table table, String key, Function<String, Optional<T>> parse, T otherwise) {
        // Goes through text(), so a value that is not a string records "expected a string" and the
        // default is used.
        String raw = text(table, key, null);
        if (raw == null) {
            return otherwise;
        }
        return parse.apply(raw).orElseGet(() -> {
            error(table.at(key), "unknown value \"" + raw + "\"");
            return otherwise;
        });
    }

    private String text(Table table, String key, String otherwise) {
        return typed(table, key, String.class, "a string", otherwise);
    }

    private Boolean flag(Table table, String key, Boolean otherwise) {
        return typed(table, key, Boolean.class, "true or false", otherwise);
    }

    private int whole(Table table, String key, int otherwise) {
        Object raw = table.get(key);
        // Only TOML integers are accepted; a float such as 1.0 is refused.
        if (raw instanceof Integer || raw instanceof Long) {
            return ((Number) raw).intValue();
        }
        if (raw != null) {
            error(table.at(key), "expected a whole number");
        }
        return otherwise;
    }

    private Double weight(Table table, String key, Double otherwise) {
        Object raw = table.get(key);
        // Zero and negative numbers are refused; NaN also fails the comparison, so it is refused
        // too.
        if (raw instanceof Number number && number.doubleValue() > 0) {
            return number.doubleValue();
        }
        if (raw != null) {
            error(table.at(key), "expected a positive number");
        }
        return otherwise;
    }

    private <T> T typed(Table table, String key, Class<T> type, String what, T otherwise) {
        Object raw = table.get(key);
        // isInstance is false for null, so an absent key falls through to the default without any
        // error.
        if (type.isInstance(raw)) {
            return type.cast(raw);
        }
        if (raw != null) {
            error(table.at(key), "expected " + what);
        }
        return otherwise;
    }

    /** A sub-table; an absent one reads as empty. */
    private Table table(Table parent, String key) {
        Object raw = parent.get(key);
        // A present sub-table is unwrapped to its value map. An absent one still carries its
        // place, so keys read beneath it report paths such as "rules[1].when.biome".
        if (raw instanceof Config config) {
            return new Table(config.valueMap(), parent.at(key));
        }
        if (raw != null) {
            error(parent.at(key), "expected a table");
        }
        return new Table(Map.of(), parent.at(key));
    }

    /** The entries of an array of tables, {@code [[key]]}. */
    private List<Map<String, Object>> tables(Table parent, String key) {
        Object raw = parent.get(key);
        // The array must hold only tables; a single [key] table instead of [[key]] entries records
        // an error and reads as empty.
        if (raw instanceof List<?> list && list.stream().allMatch(Config.class::isInstance)) {
            return list.stream().map(entry -> ((Config) entry).valueMap()).toList();
        }
        if (raw != null) {
            error(parent.at(key), "expected [[" + key + "]] entries");
        }
        return List.of();
    }

    private void error(String where, String message) {
        diagnostics.add(RuleDiagnostic.error(where, message));
    }

    /** One table and its place; keys never read are reported as unknown when it is done. */
    private final class Table {

        private final Map<String, Object> values;
        private final String where;
        /**
         * Holds each key that was asked for, whether or not the key was present.
         */
        private final Set<String> read = new HashSet<>();

        Table(Map<String, Object> values, String where) {
            this.values = values;
            this.where = where;
        }

        Object get(String key) {
            // Marks the key as read before the lookup, so a key the code expects never shows up in
            // done() as unknown.
            read.add(key);
            return values.get(key);
        }

        String at(String key) {
            return where.isEmpty() ? key : where + "." + key;
        }

        void done() {
            // Unread keys are only warnings, so a misspelled key does not make the book invalid.
            values.keySet().stream().filter(key -> !read.contains(key))
                    .forEach(key -> diagnostics.add(RuleDiagnostic.warning(at(key), "unknown key")));
        }
    }
}
