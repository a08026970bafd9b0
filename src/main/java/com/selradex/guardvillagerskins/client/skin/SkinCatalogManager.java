package com.selradex.guardvillagerskins.client.skin;

import com.mojang.blaze3d.platform.NativeImage;
import com.selradex.guardvillagerskins.GuardVillagerSkins;
import com.selradex.guardvillagerskins.client.rules.BoundRuleBook;
import com.selradex.guardvillagerskins.client.rules.PreparedRuleBook;
import com.selradex.guardvillagerskins.client.rules.RuleBookSummary;
import com.selradex.guardvillagerskins.client.rules.RuleDiagnostic;
import com.selradex.guardvillagerskins.config.GuardSkinsClientConfig;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Owns every live texture handle and swaps them atomically.
 *
 * Scanning and decoding happen off the render thread inside
 * {@link SkinCatalogPreparer}; {@link #apply} only builds and registers the
 * textures and replaces the catalogue. A failed or superseded build never
 * disturbs what is currently rendering — the previous catalogue stays live and
 * its textures are not released.
 */
public final class SkinCatalogManager {
    public record ReloadResult(boolean published, long generation, ScanSummary summary, RuleBookSummary rules) {}

    private static final SkinCatalogManager INSTANCE = new SkinCatalogManager();

    /**
     * Each prepare takes a fresh id and records it as the latest; apply publishes only the latest,
     * so when reloads overlap the older result is discarded even if it finishes last.
     */
    private final AtomicLong requestCounter = new AtomicLong();
    private volatile long latestRequestId;
    /**
     * Volatile, so other threads see either the old snapshot or the new one whole, never a mix of
     * catalogue and rules.
     */
    private volatile SkinCatalogSnapshot live = SkinCatalogSnapshot.empty();
    private volatile ScanSummary lastSummary = SkinCatalogSnapshot.empty().summary();

    /** Generations count PUBLISHED catalogues only; a rejected build never advances it. */
    private long generation;

    /**
     * The most recent rulebook that was valid. A reload that finds the file
     * broken keeps these rules, so a typo does not erase a working rule set
     * mid-session. Null until a rulebook has been valid once.
     */
    private volatile PreparedRuleBook lastGoodRuleBook;

    private SkinCatalogManager() {
    }

    public static SkinCatalogManager get() {
        return INSTANCE;
    }

    /** {@code config/guard_skins/}, resolved through FML rather than a hardcoded path. */
    public static Path skinRoot() {
        return FMLPaths.CONFIGDIR.get().resolve("guard_skins");
    }

    /** {@code config/guardvillagerskins-rules.toml} — beside the skin folder, not inside it. */
    public static Path ruleBookPath() {
        return FMLPaths.CONFIGDIR.get().resolve("guardvillagerskins-rules.toml");
    }

    public SkinCatalogSnapshot catalog() {
        return live;
    }

    public ScanSummary lastSummary() {
        return lastSummary;
    }

    /**
     * The rule book currently governing selection. Bound to {@link #catalog()}:
     * both come from the same live snapshot.
     */
    public BoundRuleBook ruleBook() {
        return live.ruleBook();
    }

    /** Scans and decodes off the render thread. Safe to call from {@code supplyAsync}. */
    public PreparedCatalog prepare() {
        long requestId = requestCounter.incrementAndGet();
        latestRequestId = requestId;
        GuardSkinsClientConfig.Settings settings = GuardSkinsClientConfig.current();
        // An unrecognised detection setting falls back to AUTO rather than failing the scan.
        ScanSettings scanSettings = ScanSettings.of(
                settings.recursive(),
                settings.maxScanDepth(),
                settings.maxSkinCount(),
                settings.maxFileSizeKiB(),
                ArmModelDetection.parse(settings.armModelDetection()).orElse(ArmModelDetection.AUTO));
        return SkinCatalogPreparer.prepare(skinRoot(), ruleBookPath(), scanSettings, requestId);
    }

    /**
     * Registers textures and swaps the catalogue. Must run on the render thread.
     * Stale requests (superseded by a newer one) are discarded without touching
     * the live catalogue.
     */
    public ReloadResult apply(PreparedCatalog prepared) {
        // A superseded build still owns decoded images; closing them here is the only release they
        // get.
        if (prepared.requestId() != latestRequestId) {
            prepared.closeAll();
            // Reports the live generation and rules, since nothing was swapped.
            return new ReloadResult(false, live.generation(), prepared.summary(), live.ruleBook().summary());
        }
        // Recorded before the root check so status reports a failed scan even though the catalogue
        // is kept; replaced below once texture failures are known.
        lastSummary = prepared.summary();

        if (!prepared.summary().rootReadable()) {
            // An unreadable root must KEEP the previous set of textures.
            prepared.closeAll();
            GuardVillagerSkins.LOGGER.warn("[{}] Reload failed; keeping generation {} ({} skins).",
                    GuardVillagerSkins.MOD_NAME, live.generation(), live.size());
            return new ReloadResult(false, live.generation(), prepared.summary(), live.ruleBook().summary());
        }

        TextureManager textureManager = Minecraft.m_91087_().m_91097_();
        List<SkinDescriptor> registered = new ArrayList<>(prepared.skins().size());
        List<ScanDiagnostic> diagnostics = new ArrayList<>(prepared.summary().diagnostics());
        int totalClassic = 0;
        int totalSlim = 0;
        for (PreparedSkin skin : prepared.skins()) {
            NativeImage image = skin.takeImage();
            // Null means the image was already taken, so there is nothing to register.
            if (image == null) {
                continue;
            }
            // Exactly one of image and texture is non-null while this code still owns it; the
            // finally block closes that one, so a failure neither leaks nor double-closes.
            DynamicTexture texture = null;
            try {
                texture = new DynamicTexture(image);
                image = null; // owned by the texture from here on
                textureManager.m_118495_(skin.texture(), texture);
                texture = null; // owned by the texture manager from here on
                registered.add(skin.toDescriptor());
                // Anything not SLIM counts as classic.
                if (skin.armModel() == ArmModel.SLIM) {
                    totalSlim++;
                } else {
                    totalClassic++;
                }
            } catch (RuntimeException e) {
                diagnostics.add(new ScanDiagnostic(skin.stableKey(), ScanDiagnostic.Reason.TEXTURE_FAILED, String.valueOf(e)));
                GuardVillagerSkins.LOGGER.debug("[{}] Registering {} failed", GuardVillagerSkins.MOD_NAME, skin.stableKey(), e);
            } finally {
                if (texture != null) {
                    texture.close();
                } else if (image != null) {
                    image.close();
                }
            }
        }

        // rejected counts scan diagnostics plus texture failures from this loop.
        ScanSummary summary = new ScanSummary(true, registered.size(), totalClassic, totalSlim,
                diagnostics.size(), diagnostics);
        lastSummary = summary;
        // Bound to the registered skins only, so rules never see a skin whose texture failed.
        BoundRuleBook bound = bind(prepared.ruleBook(), registered);

        SkinCatalogSnapshot previous = live;
        // generation is touched only here, on the render thread, and advances only when a
        // catalogue is published.
        SkinCatalogSnapshot next = SkinCatalogSnapshot.of(++generation, registered, summary, bound);
        // The new snapshot goes live before old textures are released, so fresh lookups never
        // return a retired location.
        live = next;

        // Release textures of the previous catalogue that the new one no longer uses.
        for (ResourceLocation retired : previous.textures()) {
            // Locations encode key and content, so an unchanged skin keeps its texture while an
            // edited one gets a new location and the old is released.
            if (!next.textures().contains(retired)) {
                textureManager.m_118513_(retired);
            }
        }

        if (GuardSkinsClientConfig.current().showReloadSummary()) {
            logSummary(next);
        }
        return new ReloadResult(true, next.generation(), summary, bound.summary());
    }

    /** Prepares on a background executor, then applies on the client thread. */
    public CompletableFuture<ReloadResult> requestReload() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Minecraft is itself an Executor, so apply runs on the client thread.
        return CompletableFuture.supplyAsync(this::prepare, Util.m_183991_())
                .thenApplyAsync(this::apply, minecraft);
    }

    /**
     * Binds {@code parsed} to the skins just registered:
     *
     * <ul>
     *   <li>the current file is valid -> use it, and remember it as last-known-good;</li>
     *   <li>it is not, but a good one is on record -> keep it, stale; the broken file's
     *       diagnostics stay visible so the reload is not silent;</li>
     *   <li>it is not, and there is no good rule set yet -> every skin is eligible,
     *       so a bad edit never leaves a Guard with no skin at all.</li>
     * </ul>
     */
    private BoundRuleBook bind(PreparedRuleBook parsed, List<SkinDescriptor> skins) {
        if (parsed.valid()) {
            lastGoodRuleBook = parsed;
            return BoundRuleBook.bind(parsed, skins, BoundRuleBook.Source.FILE);
        }

        PreparedRuleBook previous = lastGoodRuleBook;
        if (previous != null) {
            GuardVillagerSkins.LOGGER.warn("[{}] The rulebook could not be compiled; keeping the last working rules.",
                    GuardVillagerSkins.MOD_NAME);
            // The broken file's diagnostics ride along so its problems stay visible.
            PreparedRuleBook stale = previous.withDiagnostics(parsed.diagnostics());
            return BoundRuleBook.bind(stale, skins, BoundRuleBook.Source.LAST_KNOWN_GOOD);
        }

        GuardVillagerSkins.LOGGER.warn(
                "[{}] The rulebook could not be compiled and none has worked yet; every skin is eligible for every Guard.",
                GuardVillagerSkins.MOD_NAME);
        // Degraded binding keeps the broken file's diagnostics but records nothing as
        // last-known-good, so a later valid file still replaces it.
        return BoundRuleBook.bind(PreparedRuleBook.allSkins(parsed.diagnostics()), skins, BoundRuleBook.Source.DEGRADED);
    }

    private void logSummary(SkinCatalogSnapshot snapshot) {
        ScanSummary summary = snapshot.summary();
        GuardVillagerSkins.LOGGER.info(
                "[{}] Loaded {} skins ({} classic, {} slim) from config/{}; rejected {}; generation {}.",
                GuardVillagerSkins.MOD_NAME, summary.accepted(), summary.classic(), summary.slim(),
                "guard_skins", summary.rejected(), snapshot.generation());
        // With 13 diagnostics, 10 lines are logged and then "...and 3 more".
        int shown = 10; // a large corrupt pack must not spam the log
        for (int i = 0; i < Math.min(shown, summary.diagnostics().size()); i++) {
            GuardVillagerSkins.LOGGER.warn("[{}] {}", GuardVillagerSkins.MOD_NAME, summary.diagnostics().get(i).message());
        }
        if (summary.diagnostics().size() > shown) {
            GuardVillagerSkins.LOGGER.warn("[{}] ...and {} more rejected file(s); run /guardskins status.",
                    GuardVillagerSkins.MOD_NAME, summary.diagnostics().size() - shown);
        }
        logRuleSummary(snapshot.ruleBook(), shown);
    }

    private void logRuleSummary(BoundRuleBook bound, int shown) {
        RuleBookSummary rules = bound.summary();
        // Skipped when the summary is clean and there are no rules and no warnings.
        if (rules.isClean() && rules.rules() == 0 && rules.warnings() == 0) {
            return; // nothing to report
        }
        GuardVillagerSkins.LOGGER.info(
                "[{}] Rulebook: {} pool(s), {} rule(s) ({} enabled); {} error(s), {} warning(s); {}.",
                GuardVillagerSkins.MOD_NAME, rules.pools(), rules.rules(), rules.enabledRules(),
                rules.errors(), rules.warnings(), switch (rules.source()) {
                    case FILE -> "in force";
                    case LAST_KNOWN_GOOD -> "USING THE LAST WORKING RULES; the file has errors";
                    case DEGRADED -> "UNUSABLE; every skin is eligible for every Guard";
                });
        List<RuleDiagnostic> diagnostics = bound.diagnostics();
        for (int i = 0; i < Math.min(shown, diagnostics.size()); i++) {
            GuardVillagerSkins.LOGGER.warn("[{}] rulebook {}",
                    GuardVillagerSkins.MOD_NAME, diagnostics.get(i).describe());
        }
        if (diagnostics.size() > shown) {
            GuardVillagerSkins.LOGGER.warn("[{}] ...and {} more rulebook problem(s); run /guardskins rules validate.",
                    GuardVillagerSkins.MOD_NAME, diagnostics.size() - shown);
        }
    }
}
