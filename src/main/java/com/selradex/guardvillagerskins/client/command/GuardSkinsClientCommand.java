/*
 * Registers a client-side "guardskins" command tree that reports on the loaded skin catalog, the
 * rule book and its pools, and the selection for the guard under the crosshair, and that can also
 * start a reload. Most handlers read current state from the SkinCatalogManager singleton and the
 * client config when they run, format each line through the shared send, translatable, number,
 * text and bool helpers, and return a count or 1/0 as the command result. The skin, rule, pool and
 * pool-member listings all use the Page record, which clamps the requested page into range. Reload
 * is asynchronous, so its result lines arrive after the handler has already returned. Validate
 * parses the rule file on disk rather than the loaded book.
 */
package com.selradex.guardvillagerskins.client.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.selradex.guardvillagerskins.client.ClientSkinService;
import com.selradex.guardvillagerskins.client.GuardSlimModels;
import com.selradex.guardvillagerskins.client.rules.BoundRuleBook;
import com.selradex.guardvillagerskins.client.rules.GuardSkinContext;
import com.selradex.guardvillagerskins.client.rules.PreparedRuleBook;
import com.selradex.guardvillagerskins.client.rules.RuleBookSummary;
import com.selradex.guardvillagerskins.client.rules.RuleDiagnostic;
import com.selradex.guardvillagerskins.client.rules.RuleEngine;
import com.selradex.guardvillagerskins.client.rules.SelectionDecision;
import com.selradex.guardvillagerskins.client.rules.SelectionMode;
import com.selradex.guardvillagerskins.client.rules.SkinRule;
import com.selradex.guardvillagerskins.client.rules.WeightedSkin;
import com.selradex.guardvillagerskins.client.skin.ScanDiagnostic;
import com.selradex.guardvillagerskins.client.skin.ScanSummary;
import com.selradex.guardvillagerskins.client.skin.SkinCatalogManager;
import com.selradex.guardvillagerskins.client.skin.SkinCatalogPreparer;
import com.selradex.guardvillagerskins.client.skin.SkinCatalogSnapshot;
import com.selradex.guardvillagerskins.client.skin.SkinDescriptor;
import com.selradex.guardvillagerskins.config.GuardSkinsClientConfig;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;

import tallestegg.guardvillagers.configuration.GuardConfig;
import tallestegg.guardvillagers.entities.Guard;

/**
 * Client-side inspection &amp; diagnostics commands. All feedback is sent through translation keys.
 */
public final class GuardSkinsClientCommand {

    /** Lines per paged listing. */
    private static final int PAGE_SIZE = 12;
    /**
     * Number of scan diagnostics status prints before collapsing the rest into a count. With 8
     * problems, 5 lines are shown followed by "3 more".
     */
    private static final int PROBLEM_PREVIEW = 5;
    /**
     * Maximum number of non-matching rule traces explain lists; any further entries are summarized
     * by a single count line.
     */
    private static final int TRACE_LIMIT = 6;

    /**
     * Prefix for translation keys, used only by bool to build its yes/no keys; every other call
     * spells out its full key.
     */
    private static final String KEY = "commands.guardvillagerskins.";

    /**
     * Holds only static members and is never instantiated.
     */
    private GuardSkinsClientCommand() {
    }

    /**
     * The bare root runs status, the same as "status". "rules" alone and "rules list" both show
     * page 1. Every page argument is an integer with a minimum of 1, so Brigadier rejects 0 or
     * negative input before a handler runs; Page.of still clamps pages past the end. Pool-name
     * suggestions are read from the currently loaded rule book each time they are requested.
     */
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        // The "show" node has no executes of its own, so "pools show" without a pool name is an
        // incomplete command. "pools <page>" is a sibling argument of "show", not a child of it.
        var root = Commands.m_82127_("guardskins")
                .executes(context -> status(context.getSource()))
                .then(Commands.m_82127_("reload").executes(context -> reload(context.getSource())))
                .then(Commands.m_82127_("status").executes(context -> status(context.getSource())))
                .then(Commands.m_82127_("folder").executes(context -> folder(context.getSource())))
                .then(Commands.m_82127_("list")
                        .executes(context -> list(context.getSource(), 1))
                        .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                                .executes(context -> list(context.getSource(), IntegerArgumentType.getInteger(context, "page")))))
                .then(Commands.m_82127_("rules")
                        .executes(context -> ruleList(context.getSource(), 1))
                        .then(Commands.m_82127_("validate").executes(context -> validate(context.getSource())))
                        .then(Commands.m_82127_("list")
                                .executes(context -> ruleList(context.getSource(), 1))
                                .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                                        .executes(context -> ruleList(context.getSource(), IntegerArgumentType.getInteger(context, "page"))))))
                .then(Commands.m_82127_("pools")
                        .executes(context -> pools(context.getSource(), 1))
                        .then(Commands.m_82127_("show")
                                .then(Commands.m_82129_("pool", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(
                                                SkinCatalogManager.get().ruleBook().pools().keySet(), builder))
                                        .executes(context -> poolShow(context.getSource(),
                                                StringArgumentType.getString(context, "pool"), 1))
                                        .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                                                .executes(context -> poolShow(context.getSource(),
                                                        StringArgumentType.getString(context, "pool"),
                                                        IntegerArgumentType.getInteger(context, "page"))))))
                        .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                                .executes(context -> pools(context.getSource(), IntegerArgumentType.getInteger(context, "page")))))
                .then(Commands.m_82127_("explain").executes(context -> explain(context.getSource())));

        // The tree is fully assembled before this point, so all branches are registered in one
        // call on the dispatcher the event supplies.
        event.getDispatcher().register(root);
    }

    /**
     * Announces the start, then requests a reload and returns 1 immediately, so the command result
     * does not reflect whether the reload succeeded. The callback handles three outcomes in order:
     * an error, a result that was not published, and success with counts.
     */
    private static int reload(CommandSourceStack source) {
        source.m_288197_(() -> translatable("commands.guardvillagerskins.reload.started", ChatFormatting.GRAY), false);
        // The lambda runs when the request completes, which can be well after this method returns.
        // The source captured here is used for every later line.
        SkinCatalogManager.get().requestReload().whenComplete((result, error) -> {
            if (error != null) {
                // The message shows String.valueOf(error), which is the throwable's toString
                // (class name plus message).
                source.m_81352_(translatable("commands.guardvillagerskins.reload.failed", ChatFormatting.RED,
                        Component.m_237113_(String.valueOf(error))));
                return;
            }
            // The reload finished without an error but its result was not made current. Only the
            // notPublished line is sent, and the counts are skipped.
            if (!result.published()) {
                source.m_81352_(translatable("commands.guardvillagerskins.reload.notPublished", ChatFormatting.RED));
                return;
            }
            ScanSummary summary = result.summary();
            // The counts shown are accepted, classic, slim and rejected, followed by the
            // generation number the reload produced.
            source.m_288197_(() -> translatable("commands.guardvillagerskins.reload.done", ChatFormatting.GREEN,
                    number(summary.accepted()), number(summary.classic()), number(summary.slim()),
                    number(summary.rejected()), Component.m_237113_(Long.toString(result.generation()))), false);
            RuleBookSummary rules = result.rules();
            // The line turns yellow only when errors > 0; warnings alone leave it green.
            source.m_288197_(() -> translatable("commands.guardvillagerskins.reload.rules",
                    rules.errors() > 0 ? ChatFormatting.YELLOW : ChatFormatting.GREEN,
                    number(rules.pools()), number(rules.enabledRules()),
                    number(rules.errors()), number(rules.warnings())), false);
            // Provenance is reported after the counts, so a last-known-good or degraded book is
            // flagged right below them.
            reportRuleSource(source, rules);
        });
        return 1;
    }

    /**
     * Loaded and classic/slim counts and the generation come from the catalog snapshot, while the
     * rejected count and diagnostics come from lastSummary(). These are two separate reads of the
     * manager.
     */
    private static int status(CommandSourceStack source) {
        GuardSkinsClientConfig.Settings settings = GuardSkinsClientConfig.current();
        SkinCatalogSnapshot catalog = SkinCatalogManager.get().catalog();
        ScanSummary summary = SkinCatalogManager.get().lastSummary();
        // The mode is parsed from the configured string. Only the FLAT comparison below uses it,
        // apart from printing its name.
        SelectionMode mode = SelectionMode.parseOrFlat(settings.selectionMode());
        source.m_288197_(() -> translatable("commands.guardvillagerskins.status.header", ChatFormatting.GOLD), false);
        send(source, "commands.guardvillagerskins.status.enabled", bool(settings.enabled()));
        send(source, "commands.guardvillagerskins.status.steveModel", bool(GuardConfig.guardSteve));
        send(source, "commands.guardvillagerskins.status.folder", Component.m_237113_(SkinCatalogManager.skinRoot().toString()));
        send(source, "commands.guardvillagerskins.status.loaded", number(catalog.size()),
                number(catalog.summary().classic()), number(catalog.summary().slim()));
        send(source, "commands.guardvillagerskins.status.rejected", number(summary.rejected()));
        send(source, "commands.guardvillagerskins.status.generation", Component.m_237113_(Long.toString(catalog.generation())));
        send(source, "commands.guardvillagerskins.status.seed", Component.m_237113_(Long.toString(settings.selectionSeed())));
        send(source, "commands.guardvillagerskins.status.overlay", bool(settings.applyBiomeVariantOverlay()));
        send(source, "commands.guardvillagerskins.status.armDetection", Component.m_237113_(settings.armModelDetection()));
        send(source, "commands.guardvillagerskins.status.slimModel", bool(GuardSlimModels.isAvailable()));
        send(source, "commands.guardvillagerskins.status.mode", Component.m_237113_(mode.lowerName()));
        RuleBookSummary rules = catalog.ruleBook().summary();
        send(source, "commands.guardvillagerskins.status.ruleFile", Component.m_237113_(SkinCatalogManager.ruleBookPath().toString()));
        // An empty digest is printed as "-".
        send(source, "commands.guardvillagerskins.status.ruleDigest",
                Component.m_237113_(rules.sourceDigest().isEmpty() ? "-" : rules.sourceDigest()));
        send(source, "commands.guardvillagerskins.status.ruleCounts", number(rules.pools()), number(rules.rules()),
                number(rules.enabledRules()), number(rules.eligibleSkins()));
        // In FLAT mode a dimmed extra line marks the rule counts above as inactive; other modes
        // print nothing extra.
        if (mode == SelectionMode.FLAT) {
            source.m_288197_(() -> translatable("commands.guardvillagerskins.status.rulesInactive", ChatFormatting.DARK_GRAY), false);
        }
        send(source, "commands.guardvillagerskins.status.contextDelay", number(settings.contextChangeDelayTicks()));
        reportRuleSource(source, rules);
        // The summary line appears only when errors or warnings are nonzero. This uses the same
        // rules object as the counts above.
        if (rules.errors() > 0 || rules.warnings() > 0) {
            source.m_288197_(() -> translatable("commands.guardvillagerskins.status.ruleProblems", ChatFormatting.YELLOW,
                    number(rules.errors()), number(rules.warnings())), false);
        }
        List<ScanDiagnostic> diagnostics = summary.diagnostics();
        if (!diagnostics.isEmpty()) {
            source.m_288197_(() -> translatable("commands.guardvillagerskins.status.problems", ChatFormatting.YELLOW,
                    number(diagnostics.size())), false);
            // The loop bound is min(PROBLEM_PREVIEW, size), so fewer than 5 problems are all
            // listed.
            for (int index = 0; index < Math.min(PROBLEM_PREVIEW, diagnostics.size()); index++) {
                ScanDiagnostic diagnostic = diagnostics.get(index);
                // The lambda captures diagnostic, a fresh effectively final local in each
                // iteration, because the loop index itself could not be captured.
                source.m_288197_(() -> Component.m_237113_("  " + diagnostic.message()).m_130940_(ChatFormatting.YELLOW), false);
            }
            // This prints the number of hidden diagnostics; e.g. 9 problems gives "4 more".
            if (diagnostics.size() > PROBLEM_PREVIEW) {
                source.m_288197_(() -> translatable("commands.guardvillagerskins.status.moreProblems",
                        ChatFormatting.YELLOW, number(diagnostics.size() - PROBLEM_PREVIEW)), false);
            }
        }
        return 1;
    }

    /** Rule-book provenance lines: silent in the normal case, shown for a last-known-good or degraded rule book. */
    private static void reportRuleSource(CommandSourceStack source, RuleBookSummary rules) {
        // Shared by reload and status, so both commands report provenance the same way.
        switch (rules.source()) {
            case LAST_KNOWN_GOOD -> source.m_288197_(() -> translatable(
                    "commands.guardvillagerskins.status.lastKnownGood", ChatFormatting.YELLOW), false);
            case DEGRADED -> source.m_288197_(() -> translatable(
                    "commands.guardvillagerskins.status.degraded", ChatFormatting.RED), false);
            default -> {
            }
        }
    }

    /**
     * Lists the catalog's skins one page at a time and returns the total skin count (0 when
     * empty), not the number shown. With 30 skins and page 5 requested, the page is clamped to 3
     * of 3 and shows entries 24 to 29.
     */
    private static int list(CommandSourceStack source, int requestedPage) {
        List<SkinDescriptor> skins = SkinCatalogManager.get().catalog().skins();
        if (skins.isEmpty()) {
            source.m_288197_(() -> translatable("commands.guardvillagerskins.list.empty", ChatFormatting.GRAY), false);
            return 0;
        }
        Page window = Page.of(requestedPage, skins.size());
        source.m_288197_(() -> translatable("commands.guardvillagerskins.list.header", ChatFormatting.GOLD,
                number(window.page()), number(window.pages()), number(skins.size())), false);
        // from/to are half-open indexes from Page, so subList never runs past the end.
        for (SkinDescriptor skin : skins.subList(window.from(), window.to())) {
            source.m_288197_(() -> Component.m_237113_("  " + skin.stableKey()).m_130940_(ChatFormatting.WHITE)
                    .m_7220_(Component.m_237113_("  [" + skin.armModel().lowerName() + "]").m_130940_(ChatFormatting.DARK_GRAY)), false);
        }
        // The footer is sent only when there is more than one page.
        if (window.pages() > 1) {
            source.m_288197_(() -> translatable("commands.guardvillagerskins.list.footer", ChatFormatting.GRAY), false);
        }
        return skins.size();
    }

    /**
     * Unlike status, which prints skinRoot as stored, this prints the absolute path.
     */
    private static int folder(CommandSourceStack source) {
        source.m_288197_(() -> translatable("commands.guardvillagerskins.folder", ChatFormatting.GRAY,
                Component.m_237113_(SkinCatalogManager.skinRoot().toAbsolutePath().toString())), false);
        return 1;
    }

    /**
     * Runs the preparer against the rule file on disk rather than what is loaded, so an edit can be
     * checked before it is reloaded.
     */
    private static int validate(CommandSourceStack source) {
        // The loaded rule book is left untouched; this only parses and reports.
        PreparedRuleBook parsed = SkinCatalogPreparer.prepareRuleBook(SkinCatalogManager.ruleBookPath());
        List<RuleDiagnostic> problems = parsed.diagnostics();
        // There are three cases. An invalid file prints the rejected line and then its
        // diagnostics. A valid file with no diagnostics prints pool and rule counts and returns
        // early. A valid file with diagnostics prints error and warning counts and then lists
        // them.
        if (!parsed.valid()) {
            source.m_81352_(translatable("commands.guardvillagerskins.rules.validate.rejected", ChatFormatting.RED));
        } else if (problems.isEmpty()) {
            source.m_288197_(() -> translatable("commands.guardvillagerskins.rules.validate.clean", ChatFormatting.GREEN,
                    number(parsed.pools().size()), number(parsed.rules().size())), false);
            return 1;
        } else {
            // errorCount and warningCount are cast to int to fit number(int).
            source.m_288197_(() -> translatable("commands.guardvillagerskins.rules.validate.problems",
                    ChatFormatting.YELLOW, number((int) parsed.errorCount()), number((int) parsed.warningCount())), false);
        }
        // Diagnostics are not paged: at most PAGE_SIZE are shown and the rest are counted, e.g. 15
        // problems give 12 lines plus "3 more".
        int shown = Math.min(PAGE_SIZE, problems.size());
        for (int index = 0; index < shown; index++) {
            RuleDiagnostic diagnostic = problems.get(index);
            // Errors are shown in red and everything else in yellow.
            source.m_288197_(() -> Component.m_237113_("  " + diagnostic.describe())
                    .m_130940_(diagnostic.isError() ? ChatFormatting.RED : ChatFormatting.YELLOW), false);
        }
        if (problems.size() > shown) {
            source.m_288197_(() -> translatable("commands.guardvillagerskins.rules.validate.more",
                    ChatFormatting.GRAY, number(problems.size() - shown)), false);
        }
        // Returns 1 for a valid file, even one with warnings or errors listed, and 0 only when it
        // was rejected.
        return parsed.valid() ? 1 : 0;
    }

    /**
     * Lists every rule in definition order, including disabled ones, which are dimmed and tagged.
     * A rule "a" with priority 5, pools x and y, and disabled renders as "  a  p5  <action> x+y
     * (disabled)"; with no pools the pool part is dropped.
     */
    private static int ruleList(CommandSourceStack source, int requestedPage) {
        List<SkinRule> rules = SkinCatalogManager.get().ruleBook().definition().rules();
        if (rules.isEmpty()) {
            source.m_288197_(() -> translatable("commands.guardvillagerskins.rules.list.empty", ChatFormatting.GRAY), false);
            return 0;
        }
        Page window = Page.of(requestedPage, rules.size());
        source.m_288197_(() -> translatable("commands.guardvillagerskins.rules.list.header", ChatFormatting.GOLD,
                number(window.page()), number(window.pages()), number(rules.size())), false);
        for (SkinRule rule : rules.subList(window.from(), window.to())) {
            source.m_288197_(() -> Component.m_237113_("  " + rule.id()).m_130940_(rule.isActive() ? ChatFormatting.WHITE : ChatFormatting.DARK_GRAY)
                    .m_7220_(Component.m_237113_("  p" + rule.priority() + "  " + rule.action().lowerName()
                            + (rule.pools().isEmpty() ? "" : " " + String.join("+", rule.pools()))
                            + (rule.isActive() ? "" : "  (disabled)")).m_130940_(ChatFormatting.DARK_GRAY)), false);
        }
        if (window.pages() > 1) {
            source.m_288197_(() -> translatable("commands.guardvillagerskins.rules.list.footer", ChatFormatting.GRAY), false);
        }
        return rules.size();
    }

    private static int pools(CommandSourceStack source, int requestedPage) {
        BoundRuleBook ruleBook = SkinCatalogManager.get().ruleBook();
        // Copying the key set into a list gives subList paging; the order is whatever the pools
        // map iterates.
        List<String> ids = List.copyOf(ruleBook.pools().keySet());
        if (ids.isEmpty()) {
            source.m_288197_(() -> translatable("commands.guardvillagerskins.pools.empty", ChatFormatting.GRAY), false);
            return 0;
        }
        Page window = Page.of(requestedPage, ids.size());
        source.m_288197_(() -> translatable("commands.guardvillagerskins.pools.header", ChatFormatting.GOLD,
                number(window.page()), number(window.pages()), number(ids.size())), false);
        for (String id : ids.subList(window.from(), window.to())) {
            // The member count is looked up per pool and drives both the dimming and the "skin(s)"
            // suffix.
            int count = ruleBook.pool(id).size();
            // Pools without skins are dimmed.
            source.m_288197_(() -> Component.m_237113_("  " + id)
                    .m_130940_(count == 0 ? ChatFormatting.DARK_GRAY : ChatFormatting.WHITE)
                    .m_7220_(Component.m_237113_("  " + count + " skin(s)").m_130940_(ChatFormatting.DARK_GRAY)), false);
        }
        if (window.pages() > 1) {
            source.m_288197_(() -> translatable("commands.guardvillagerskins.pools.footer", ChatFormatting.GRAY), false);
        }
        return ids.size();
    }

    private static int poolShow(CommandSourceStack source, String rawPool, int requestedPage) {
        // Input is trimmed and lower-cased with the root locale before lookup, so only lowercase
        // pool keys can ever match. The unknown-pool message echoes the raw input instead.
        String poolId = rawPool.trim().toLowerCase(Locale.ROOT);
        BoundRuleBook ruleBook = SkinCatalogManager.get().ruleBook();
        // An undefined pool returns 0 after the unknown message; a defined but empty pool is
        // handled separately below.
        if (!ruleBook.pools().containsKey(poolId)) {
            source.m_81352_(translatable("commands.guardvillagerskins.pools.unknown", ChatFormatting.RED,
                    Component.m_237113_(rawPool)));
            return 0;
        }
        List<WeightedSkin> members = ruleBook.pool(poolId);
        if (members.isEmpty()) {
            // The pool is defined but holds no skins.
            source.m_288197_(() -> translatable("commands.guardvillagerskins.pools.show.empty", ChatFormatting.GRAY,
                    Component.m_237113_(poolId)), false);
            return 0;
        }
        // Pages over members the same way as the other listings; the footer key also carries the
        // pool id.
        Page window = Page.of(requestedPage, members.size());
        source.m_288197_(() -> translatable("commands.guardvillagerskins.pools.show.header", ChatFormatting.GOLD,
                Component.m_237113_(poolId), number(window.page()), number(window.pages()), number(members.size())), false);
        for (WeightedSkin member : members.subList(window.from(), window.to())) {
            // The weight is printed through trimWeight, e.g. "x2" or "x0.250".
            source.m_288197_(() -> Component.m_237113_("  " + member.stableKey()).m_130940_(ChatFormatting.WHITE)
                    .m_7220_(Component.m_237113_("  x" + trimWeight(member.weight())).m_130940_(ChatFormatting.DARK_GRAY)), false);
        }
        if (window.pages() > 1) {
            source.m_288197_(() -> translatable("commands.guardvillagerskins.pools.show.footer", ChatFormatting.GRAY,
                    Component.m_237113_(poolId)), false);
        }
        return members.size();
    }

    /**
     * Explains the skin selection for the guard under the crosshair via {@link ClientSkinService#explain}:
     * the guard's context, the decision, and the engine's trace.
     */
    private static int explain(CommandSourceStack source) {
        // The target is the entity read from the Minecraft instance's field. Anything that is not
        // a Guard, including no entity at all (instanceof is false for null), gets the noTarget
        // line.
        Minecraft minecraft = Minecraft.m_91087_();
        if (!(minecraft.f_91076_ instanceof Guard guard)) {
            source.m_81352_(translatable("commands.guardvillagerskins.explain.noTarget", ChatFormatting.RED));
            return 0;
        }
        ClientSkinService.Explanation explanation = ClientSkinService.get().explain(guard);
        GuardSkinContext context = explanation.context();
        SelectionDecision decision = explanation.decision();
        // The header shows the first 8 characters of the UUID string, which is its first hex
        // group.
        source.m_288197_(() -> translatable("commands.guardvillagerskins.explain.header", ChatFormatting.GOLD,
                Component.m_237113_(guard.m_20148_().toString().substring(0, 8))), false);
        send(source, "commands.guardvillagerskins.explain.mode", Component.m_237113_(explanation.mode().lowerName()));
        // text turns null or empty context values into "-".
        send(source, "commands.guardvillagerskins.explain.variant", text(context.guardVariant()));
        send(source, "commands.guardvillagerskins.explain.biome", text(context.currentBiome()));
        send(source, "commands.guardvillagerskins.explain.dimension", text(context.dimension()));
        send(source, "commands.guardvillagerskins.explain.mainHand", text(context.mainHandItem()),
                Component.m_237113_(String.join(", ", context.mainCategories())));
        send(source, "commands.guardvillagerskins.explain.offHand", text(context.offHandItem()),
                Component.m_237113_(String.join(", ", context.offCategories())));
        // When a rule matched, its id and reason are shown. Without a match, the reason is shown
        // only in RULES mode; other modes print neither line.
        if (decision.ruleId() != null) {
            send(source, "commands.guardvillagerskins.explain.matched",
                    Component.m_237113_(decision.ruleId()), Component.m_237113_(decision.reason().lowerName()));
        } else if (explanation.mode() == SelectionMode.RULES) {
            send(source, "commands.guardvillagerskins.explain.noRule", Component.m_237113_(decision.reason().lowerName()));
        }
        // The pools line appears only when the decision names pools, with the pool names joined by
        // "+" and the candidate count.
        if (!decision.pools().isEmpty()) {
            send(source, "commands.guardvillagerskins.explain.pool",
                    Component.m_237113_(String.join("+", decision.pools())), number(decision.candidateCount()));
        }
        // With a skin, this reports the key, arm model and overlay visibility; without one, it
        // prints only the upstream line.
        if (decision.hasSkin()) {
            send(source, "commands.guardvillagerskins.explain.selected", Component.m_237113_(decision.skin().stableKey()),
                    Component.m_237113_(decision.skin().armModel().lowerName()));
            // Report whether the biome overlay is hidden or shown for the selected skin.
            boolean suppressed = decision.suppressesOverlay(GuardSkinsClientConfig.current()
                    .applyBiomeVariantOverlay());
            // Both keys take the overlay's name; only the chosen key differs depending on
            // suppressesOverlay.
            send(source, suppressed ? "commands.guardvillagerskins.explain.overlayHidden" : "commands.guardvillagerskins.explain.overlayShown",
                    Component.m_237113_(decision.overlay().lowerName()));
        } else {
            source.m_288197_(() -> translatable("commands.guardvillagerskins.explain.upstream", ChatFormatting.GRAY), false);
        }
        // The matched id may be null here when no rule matched.
        explainTrace(source, explanation.trace(), decision.ruleId());
        return 1;
    }

    /** Lists the traced rules other than the matched one. */
    private static void explainTrace(CommandSourceStack source, List<RuleEngine.RuleTrace> trace, String matchedRuleId) {
        // With a null matchedRuleId, equals(null) is false, so every trace entry is kept; each
        // entry's ruleId must itself be non-null.
        List<RuleEngine.RuleTrace> skipped = trace.stream()
                .filter(entry -> !entry.ruleId().equals(matchedRuleId))
                .toList();
        if (skipped.isEmpty()) {
            return;
        }
        source.m_288197_(() -> translatable("commands.guardvillagerskins.explain.considered",
                ChatFormatting.GRAY, number(skipped.size())), false);
        // Each line shows the id, "p" plus priority, and the outcome's enum name in lower case.
        for (int index = 0; index < Math.min(TRACE_LIMIT, skipped.size()); index++) {
            RuleEngine.RuleTrace entry = skipped.get(index);
            source.m_288197_(() -> Component.m_237113_("  " + entry.ruleId() + "  p" + entry.priority()
                    + "  " + entry.outcome().name().toLowerCase(Locale.ROOT)).m_130940_(ChatFormatting.DARK_GRAY), false);
        }
        // With 10 skipped rules, 6 are listed and "4 more" follows.
        if (skipped.size() > TRACE_LIMIT) {
            source.m_288197_(() -> translatable("commands.guardvillagerskins.explain.moreConsidered",
                    ChatFormatting.DARK_GRAY, number(skipped.size() - TRACE_LIMIT)), false);
        }
    }

    /** A clamped, 1-based page over a list. */
    private record Page(int page, int pages, int from, int to) {

        /**
         * With size 25: pages = (25 + 11) / 12 = 3; a request of 7 becomes page 3, from = 24, to =
         * min(36, 25) = 25. With size 0 there is still one page, and from = to = 0, giving an
         * empty window; callers check for emptiness first.
         */
        static Page of(int requested, int size) {
            // This is ceiling division, floored at 1 page.
            int pages = Math.max(1, (size + PAGE_SIZE - 1) / PAGE_SIZE);
            int page = Math.min(Math.max(requested, 1), pages);
            int from = (page - 1) * PAGE_SIZE;
            // Capping to at size makes the last page partial instead of running past the list.
            return new Page(page, pages, from, Math.min(from + PAGE_SIZE, size));
        }
    }

    /** One label-value line: the repeated shape every status listing reduces to. */
    private static void send(CommandSourceStack source, String key, Component... arguments) {
        // Every label/value line is gray; the values keep whatever style their own components
        // carry.
        source.m_288197_(() -> translatable(key, ChatFormatting.GRAY, arguments), false);
    }

    private static Component translatable(String key, ChatFormatting style, Component... arguments) {
        // The Object[] cast passes the array itself as the argument list, so each component fills
        // its own placeholder in the key.
        return Component.m_237110_(key, (Object[]) arguments).m_130940_(style);
    }

    private static Component bool(boolean value) {
        // Builds the key KEY + "yes" or "no", in green for true and red for false.
        return Component.m_237115_(KEY + (value ? "yes" : "no"))
                .m_130940_(value ? ChatFormatting.GREEN : ChatFormatting.RED);
    }

    private static Component number(int value) {
        return Component.m_237113_(Integer.toString(value));
    }

    private static Component text(String value) {
        return Component.m_237113_(value == null || value.isEmpty() ? "-" : value);
    }

    /** Integral weights print as integers ("x2", not "x2.000"); others with three decimals. */
    private static String trimWeight(double weight) {
        // rint equality detects integral values; infinities are excluded because rint leaves them
        // unchanged. For example, 2.0 becomes "2", 1.5 becomes "1.500", and NaN fails the equality
        // and is formatted by %.3f.
        return weight == Math.rint(weight) && !Double.isInfinite(weight)
                ? Long.toString((long) weight)
                : String.format(Locale.ROOT, "%.3f", weight);
    }
}
